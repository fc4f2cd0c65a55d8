/*
 * Reports the outcome of a transfer start from the camera's reply. The ResponsePacket passed as
 * data supplies a response code, ResultCodeUtils.mapResponseIndex converts it into the status sent
 * with NKL_RES_START_TRANSFER, and the command then ends with state 0 and a true return.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;

final class TransferResultStep implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object data) {
        CameraSession cameraSession = processor.findSession(command.param1);
        if (cameraSession != null) {
            // data is cast only when a session exists. With no matching session, it is never read,
            // so a non-ResponsePacket argument causes no ClassCastException.
            cameraSession.listener.onResponse(CameraEventType.NKL_RES_START_TRANSFER, ResultCodeUtils.mapResponseIndex(((ResponsePacket) data).responseCode), null);
        }
        command.state = 0;
        return true;
    }
}
