/*
 * Closes the active command unconditionally by setting its state to 0 and returning true. Neither
 * the processor nor the payload is read.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

final class CompleteStepAlt implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command activeCommand, Object payload) {
        // A zero state paired with true is the closing convention shared by the steps in this
        // package.
        activeCommand.state = 0;
        return true;
    }
}
