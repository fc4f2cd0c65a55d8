/*
 * Terminates the active command in every case: its state becomes 0 and the method returns true.
 * The processor and payload are left untouched.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

final class CompleteStepAlt2 implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command activeCommand, Object payload) {
        // Clearing state to 0 before returning true matches how the other steps here mark a
        // finished command.
        activeCommand.state = 0;
        return true;
    }
}
