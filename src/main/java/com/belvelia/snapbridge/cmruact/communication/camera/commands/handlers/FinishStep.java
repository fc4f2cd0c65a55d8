/*
 * Clears the processor's timers and ends the active command by setting its state to 0 and
 * returning true; the payload is never read.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

final class FinishStep implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command activeCommand, Object payload) {
        // The reset happens on every call, ahead of closing the command.
        processor.timers.reset();
        activeCommand.state = 0;
        return true;
    }
}
