/*
 * Reports a GET_NUM_OBJECT response with outcome 2 and no data to the session matched by
 * command.param1, then resets the command's state to 0 and returns true.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;

final class NotifyNumObjectEmptyResult implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object param) {
        CameraSession session = processor.findSession(command.param1);
        // When findSession returns null no listener is told, but the command is still reset and
        // true is returned.
        if (session != null) {
            session.listener.onResponse(CameraEventType.NKL_RES_GET_NUM_OBJECT, 2, null);
        }
        command.state = 0;
        return true;
    }
}
