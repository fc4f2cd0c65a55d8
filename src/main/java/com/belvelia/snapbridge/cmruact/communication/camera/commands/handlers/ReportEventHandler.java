/*
 * Issues one camera operation, 37379, with all parameters zero and no data, whatever arg holds,
 * and leaves the command for the step that runs in state 11.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

// Sends operation 37379 and waits for its response in state 11.
final class ReportEventHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object arg) {
        // The value returned by the send is kept in progress, while result records which operation
        // is outstanding.
        int progress = processor.connection.sendCommandWithData(37379, 0, 0, 0, 0, null);
        command.result = 37379;
        command.progress = progress;
        command.state = 11;
        return false;
    }
}
