/*
 * Branches like the image-data handler but leaves the app directory alone. Response code 41091
 * reports a get-image result through the command's session, sets state 0 and returns true. Any
 * other code sends operation 4105 for the target, sets state 2 and returns false.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ItemIndexCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;

final class ImageRequestAltHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor commandProcessor, Command command, Object object) {
        boolean handled;
        ResponsePacket responsePacket = (ResponsePacket) object;
        if (41091 == responsePacket.responseCode) {
            CameraSession session = commandProcessor.findSession(command.param1);
            if (session != null) {
                // The code is mapResponseIndex(41091); a missing session skips only the report.
                session.listener.onResponse(CameraEventType.NKL_RES_GET_IMAGE, ResultCodeUtils.mapResponseIndex(responsePacket.responseCode), null);
            }
            command.state = 0;
            handled = true;
        } else {
            ItemIndexCommand itemIndexCommand = (ItemIndexCommand) command;
            // This send, with result 4105 and state 2, matches the fallback branch of
            // ImageStateHandler.
            int send = commandProcessor.connection.sendCommandWithData(4105, itemIndexCommand.target.value, 0, 0, 0, null);
            command.result = 4105;
            command.progress = send;
            command.state = 2;
            handled = false;
        }
        return handled;
    }
}
