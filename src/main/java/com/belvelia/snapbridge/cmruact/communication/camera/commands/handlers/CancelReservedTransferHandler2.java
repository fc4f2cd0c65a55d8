/*
 * Handles the reply to cancelling a reserved image transfer: the command's param1 picks out the
 * requesting session, and only that session hears the outcome.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;

// If the source session still exists, reports NKL_RES_CANCEL_RESERVED_IMAGE_TRANSFER with the
// index mapped from the response code, then finishes the command.
final class CancelReservedTransferHandler2 implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object arg) {
        // param1 serves as the session key; if that session has gone away, the lookup yields null
        // and no report is sent.
        CameraSession session = processor.findSession(command.param1);
        if (session != null) {
            // The raw response code goes through mapResponseIndex first, so the listener receives
            // the mapped index and never the code itself.
            session.listener.onResponse(CameraEventType.NKL_RES_CANCEL_RESERVED_IMAGE_TRANSFER,
                    ResultCodeUtils.mapResponseIndex(((ResponsePacket) arg).responseCode), null);
        }
        // The command ends with state 0 whether or not a session was found.
        command.state = 0;
        return true;
    }
}
