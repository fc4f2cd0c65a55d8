/*
 * Clears the app directory, then checks the held value against the command's target value. On a
 * match it reports get-image with fixed code 26, sets state 0 and returns true. Otherwise it
 * returns false and leaves state unchanged.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ItemIndexCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.ptp.message.MessageTables;

import java.io.File;

final class ImageTransferCleanupHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor commandProcessor, Command command, Object object) {
        boolean handled;
        // Deletion runs before the match check, so the directory is emptied even for a
        // non-matching value.
        File[] files = new File(MessageTables.appDirectory).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        if (((ValueHolder) object).value == ((ItemIndexCommand) command).target.value) {
            CameraSession session = commandProcessor.findSession(command.param1);
            if (session != null) {
                // Unlike the response-driven image handlers, this code is fixed at 26 rather than
                // mapped from a response code.
                session.listener.onResponse(CameraEventType.NKL_RES_GET_IMAGE, 26, null);
            }
            command.state = 0;
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }
}
