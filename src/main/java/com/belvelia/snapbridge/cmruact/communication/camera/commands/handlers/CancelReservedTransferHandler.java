/*
 * Answers a cancel-reserved-image-transfer request locally, without contacting the camera. It
 * reports result 2 with no data to the session named by param1 and finishes the command.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;

final class CancelReservedTransferHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(final CommandProcessor commandProcessor, final Command command, final Object o) {
        final CameraSession session = commandProcessor.findSession(command.param1);
        // If no session matches param1, nobody is told, but the command still finishes with state
        // 0.
        if (session != null) {
            session.listener.onResponse(CameraEventType.NKL_RES_CANCEL_RESERVED_IMAGE_TRANSFER, 2, null);
        }
        command.state = 0;
        return true;
    }
}
