/*
 * Sends a cancel-reserved-image-transfer response to the session found by the command's param1,
 * with code 0x02 and no payload, then sets the command's state to 0 and returns true.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;

final class CancelReservedTransferHandler3 implements CommandInterceptor {
    @Override
    public boolean intercept(final CommandProcessor channel, final Command command, final Object unused) {
        CameraSession session = channel.findSession(command.param1);
        // If no session matches, the response is skipped, but the state reset and the true result
        // still happen.
        if (session != null) {
            session.listener.onResponse(CameraEventType.NKL_RES_CANCEL_RESERVED_IMAGE_TRANSFER, 0x02, null);
        }
        command.state = 0;
        return true;
    }
}
