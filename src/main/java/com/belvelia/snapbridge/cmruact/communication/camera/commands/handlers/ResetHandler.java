/*
 * Stops the periodic, monitor and info timers, then resets the shared timer state. It finishes the
 * command at once without sending anything.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

final class ResetHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(final CommandProcessor commandProcessor, final Command command, final Object o) {
        commandProcessor.timers.cancelPeriodic();
        commandProcessor.timers.cancelMonitor();
        commandProcessor.timers.cancelInfo();
        commandProcessor.timers.reset();
        command.state = 0;
        return true;
    }
}
