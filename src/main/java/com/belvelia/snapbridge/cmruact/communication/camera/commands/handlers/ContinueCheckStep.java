/*
 * Runs the five-frame check of LiveViewStateHelper; when p.timers.count is not a multiple of five
 * nothing is sent, the command goes to state 0 and true is returned.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

final class ContinueCheckStep implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor p, Command cmd, Object arg) {
        boolean shouldStop = !LiveViewStateHelper.checkEveryFiveFrames(p, cmd);
        if (shouldStop) {
            cmd.state = 0;
        }
        return shouldStop;
    }
}
