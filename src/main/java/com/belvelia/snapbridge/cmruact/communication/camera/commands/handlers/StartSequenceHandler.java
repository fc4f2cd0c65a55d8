/*
 * Opens a sequence by sending a single property request, without checking any list or reading arg.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

// Requests property 53666 with operation 4117 and waits for the response in state 1.
final class StartSequenceHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object arg) {
        // Unlike the later steps, this one sends unconditionally, with no fallback to the property
        // handler.
        int progress = processor.connection.sendCommandWithData(4117, 53666, 0, 0, 0, null);
        command.result = 4117;
        command.progress = progress;
        command.state = 1;
        // Returning false leaves the command pending in state 1 with result 4117.
        return false;
    }
}
