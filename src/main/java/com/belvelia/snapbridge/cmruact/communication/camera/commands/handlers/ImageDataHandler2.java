/*
 * Handles the response to an image request in one of two ways. Response code 41091 clears the app
 * directory, reports a get-image result, sets state 0 and returns true. Any other code sends
 * operation 258 for the command's target, moves the command to state 3 and returns false.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ItemIndexCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.ptp.message.MessageTables;

import java.io.File;

final class ImageDataHandler2 implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor commandProcessor, Command command, Object object) {
        boolean handled;
        ResponsePacket responsePacket = (ResponsePacket) object;
        if (41091 == responsePacket.responseCode) {
            // Deletion is best effort: a null listing (missing or non-directory path) skips it,
            // and failed deletes are ignored.
            File[] files = new File(MessageTables.appDirectory).listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
            CameraSession session = commandProcessor.findSession(command.param1);
            if (session != null) {
                // The reported code is ResultCodeUtils.mapResponseIndex(41091). Without a session
                // nothing is reported, but state is still set to 0.
                session.listener.onResponse(CameraEventType.NKL_RES_GET_IMAGE, ResultCodeUtils.mapResponseIndex(responsePacket.responseCode), null);
            }
            command.state = 0;
            handled = true;
        } else {
            ItemIndexCommand itemIndexCommand = (ItemIndexCommand) command;
            // progress keeps whatever sendCommandWithData returns, and result records 258 as the
            // operation just sent.
            int send = commandProcessor.connection.sendCommandWithData(258, itemIndexCommand.target.value, 0, 0, 0, null);
            command.result = 258;
            command.progress = send;
            command.state = 3;
            handled = false;
        }
        return handled;
    }
}
