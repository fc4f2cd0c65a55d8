/*
 * Runs only the every-fifth poll step. When timers.count is a multiple of 5, it sends 4117 with
 * 20487 and stays pending in step 5; otherwise it finishes with state 0.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

final class LiveViewPollingHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(final CommandProcessor commandProcessor, final Command command, final Object o) {
        new LiveViewPoller();
        final boolean finished = !LiveViewPoller.checkEveryFifth(commandProcessor, command);
        if (finished) {
            command.state = 0;
        }
        return finished;
    }
}
