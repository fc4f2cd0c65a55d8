/*
 * Reports a reserved-image-transfer cancel with code 1 and no payload, ignoring the incoming
 * object, then sets state 0 and returns true.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;

final class ReservedTransferCancelHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor commandProcessor, Command command, Object object) {
        // Sessions are looked up by param1. If none is found the report is skipped, but state is
        // still set to 0.
        CameraSession session = commandProcessor.findSession(command.param1);
        if (session != null) {
            session.listener.onResponse(CameraEventType.NKL_RES_CANCEL_RESERVED_IMAGE_TRANSFER, 1, null);
        }
        command.state = 0;
        return true;
    }
}
