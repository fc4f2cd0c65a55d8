/*
 * Asks LiveViewStateHelper.checkEveryFiveFrames whether another step is due. A true answer keeps
 * the command pending; a false one finishes it with state 0 and returns true.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

final class RetryCheckHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(final CommandProcessor commandProcessor, final Command command, final Object o) {
        new LiveViewStateHelper();
        final boolean finished = !LiveViewStateHelper.checkEveryFiveFrames(commandProcessor, command);
        if (finished) {
            command.state = 0;
        }
        return finished;
    }
}
