/*
 * Sends operation 37379 with all parameters zero and no data, records it as the command's result
 * with the returned value in progress, and moves the command to state 11.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

/**
 * Handler: sends operation 37379 and moves to state 11.
 */
final class ClearState implements CommandInterceptor {

    @Override
    public final boolean intercept(CommandProcessor processor, Command cmd, Object result) {
        int sv = processor.connection.sendCommandWithData(37379, 0, 0, 0, 0, null);
        // Send command
        cmd.result = 37379;
        cmd.progress = sv;
        cmd.state = 11;
        // Returns false because this step ends by sending a request rather than finishing the
        // command.
        return false;
    }
}
