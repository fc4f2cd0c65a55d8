/*
 * Asks LiveViewPoller.checkEveryFifth whether polling goes on; when it returns false the command
 * is reset to state 0 and intercept returns true, otherwise the state is left untouched here and
 * false is returned.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

/**
 * Handler: ends the step when the poller has nothing more to send.
 */
final class FinishTransition implements CommandInterceptor {

    @Override
    public final boolean intercept(CommandProcessor processor, Command cmd, Object result) {
        // The instance is discarded; checkEveryFifth is called statically.
        new LiveViewPoller();
        boolean poll = !LiveViewPoller.checkEveryFifth(processor, cmd);
        if (poll) {
            cmd.state = 0;
        }
        return poll;
    }
}
