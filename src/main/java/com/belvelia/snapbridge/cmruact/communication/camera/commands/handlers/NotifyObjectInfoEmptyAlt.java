/*
 * Reports outcome 2 with a null payload for NKL_RES_GET_OBJECT_INFO to the session resolved from
 * command.param1, then sets command.state to 0 and returns true.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;

final class NotifyObjectInfoEmptyAlt implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object param) {
        CameraSession session3 = processor.findSession(command.param1);
        // If no session matches param1 the response is dropped silently; the state reset below
        // still runs.
        if (session3 != null) {
            session3.listener.onResponse(CameraEventType.NKL_RES_GET_OBJECT_INFO, 2, null);
        }
        command.state = 0;
        return true;
    }
}
