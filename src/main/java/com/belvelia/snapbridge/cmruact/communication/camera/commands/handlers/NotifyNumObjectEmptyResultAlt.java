/*
 * Sends outcome 2 with a null payload for NKL_RES_GET_NUM_OBJECT to the listener of the session
 * found for command.param1, and finishes by setting command.state to 0 and returning true, the
 * same behavior as NotifyNumObjectEmptyResult.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;

final class NotifyNumObjectEmptyResultAlt implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object param) {
        CameraSession session4 = processor.findSession(command.param1);
        // A missing session skips the callback only.
        if (session4 != null) {
            session4.listener.onResponse(CameraEventType.NKL_RES_GET_NUM_OBJECT, 2, null);
        }
        command.state = 0;
        return true;
    }
}
