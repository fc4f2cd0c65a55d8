/*
 * Converts the packet's responseCode with ResultCodeUtils.mapResponseIndex and forwards the result
 * as the outcome of a GET_THUMBNAIL response carrying no data to the session for command.param1;
 * the command is then set to state 0 and true is returned.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;

final class NotifyThumbnailWithCode implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object param) {
        ResponsePacket encoded = (ResponsePacket) param;
        int consumed = encoded.responseCode;
        // statusCode is exactly what mapResponseIndex returns; nothing here checks its range.
        int statusCode = ResultCodeUtils.mapResponseIndex(consumed);
        CameraSession session = processor.findSession(command.param1);
        if (session != null) {
            session.listener.onResponse(CameraEventType.NKL_RES_GET_THUMBNAIL, statusCode, null);
        }
        command.state = 0;
        return true;
    }
}
