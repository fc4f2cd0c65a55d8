/*
 * Deletes every entry in the app directory, then marks the command's target object ready on the
 * connection if the incoming held value matches that target. It always returns false and never
 * touches the command's result, progress or state.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ItemIndexCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;
import com.belvelia.snapbridge.cmruact.communication.camera.ptp.message.MessageTables;

import java.io.File;

final class FileCleanupReleaseHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor commandProcessor, Command command, Object object) {
        // listFiles returns null for a missing or non-directory path, so the guard skips deletion;
        // failed deletes are ignored.
        File[] files = new File(MessageTables.appDirectory).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        ItemIndexCommand itemIndexCommand = (ItemIndexCommand) command;
        // For example, held value 7 against target 7 marks object 7 ready, while 8 against 7 marks
        // nothing.
        if (((ValueHolder) object).value == itemIndexCommand.target.value) {
            commandProcessor.connection.markObjectReady(itemIndexCommand.target.value);
        }
        return false;
    }
}
