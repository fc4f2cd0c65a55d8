/*
 * Resets the processor's timers and then closes the active command with state 0, returning true
 * whatever the payload.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

final class FinishSession implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command activeCommand, Object payload) {
        // The timer reset runs on every call, before the state is cleared.
        processor.timers.reset();
        activeCommand.state = 0;
        return true;
    }
}
