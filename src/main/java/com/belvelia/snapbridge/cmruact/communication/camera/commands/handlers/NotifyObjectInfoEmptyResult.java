/*
 * Tells the listener of the session for command.param1 that GET_OBJECT_INFO finished with outcome
 * 2 and no data, and resets the command to state 0, returning true; it behaves the same as
 * NotifyObjectInfoEmptyAlt.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;

final class NotifyObjectInfoEmptyResult implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object param) {
        CameraSession session2 = processor.findSession(command.param1);
        // A null session means nobody is notified.
        if (session2 != null) {
            session2.listener.onResponse(CameraEventType.NKL_RES_GET_OBJECT_INFO, 2, null);
        }
        command.state = 0;
        return true;
    }
}
