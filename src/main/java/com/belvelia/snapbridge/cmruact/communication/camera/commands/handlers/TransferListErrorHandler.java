/*
 * Reports a get-transfer-list result with fixed code 29 and no payload, whatever the incoming
 * object, then sets state 0 and returns true.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;

final class TransferListErrorHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor commandProcessor, Command command, Object object) {
        CameraSession session = commandProcessor.findSession(command.param1);
        if (session != null) {
            // Code 29 differs from the code 2 used by TransferListFailureHandler and by the
            // parser's fallback.
            session.listener.onResponse(CameraEventType.NKL_RES_GET_TRANSFER_LIST, 29, null);
        }
        command.state = 0;
        return true;
    }
}
