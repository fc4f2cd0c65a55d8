/*
 * Starts a live-view round: the timers are incremented and 37379 is sent, leaving the command in
 * state 1 and returning false.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.StatusFlags;

final class LiveViewStartStep implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor p, Command cmd, Object arg) {
        // Only a true Boolean arg replaces timers.pollCounter with a fresh StatusFlags; a null or
        // false arg keeps the existing one.
        if (arg != null && ((Boolean) arg).booleanValue()) {
            p.timers.pollCounter = new StatusFlags();
        }
        p.timers.increment();
        int deviceRes = p.connection.sendCommandWithData(37379, 0, 0, 0, 0, null);
        cmd.result = 37379;
        cmd.state = 1;
        cmd.progress = deviceRes;
        return false;
    }
}
