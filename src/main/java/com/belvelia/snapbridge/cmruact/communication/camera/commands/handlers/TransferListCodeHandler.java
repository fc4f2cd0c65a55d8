package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;

/**
 * Reports a transfer list result with no payload, using a code that ResultCodeUtils.mapResponseIndex
 * derives from the response code.
 */
final class TransferListCodeHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor commandProcessor, Command command, Object object) {
        // The session is found by the command's param1. When none is found no report is made, but
        // state is still set to 0.
        CameraSession session = commandProcessor.findSession(command.param1);
        if (session != null) {
            // The cast to ResponsePacket happens only inside this branch, so with no session the
            // object's type is never checked.
            session.listener.onResponse(CameraEventType.NKL_RES_GET_TRANSFER_LIST, ResultCodeUtils.mapResponseIndex(((ResponsePacket) object).responseCode), null);
        }
        // State 0 with a return of true matches the other transfer-list handlers.
        command.state = 0;
        return true;
    }
}
