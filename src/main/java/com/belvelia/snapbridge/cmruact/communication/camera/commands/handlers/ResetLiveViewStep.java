/*
 * Calls stopStream and then reset on the timers, in that order, then sets the command to state 0
 * and returns true; arg is ignored and sendCommandWithData is not called.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

final class ResetLiveViewStep implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor p, Command cmd, Object arg) {
        p.timers.stopStream();
        p.timers.reset();
        cmd.state = 0;
        return true;
    }
}
