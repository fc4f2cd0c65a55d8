/*
 * Cancels the processor's periodic, monitor and info timers and ends the command straight away;
 * nothing is sent to the camera.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

// Clears the processor's timers and finishes the command.
final class ClearSessionHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object arg) {
        processor.timers.cancelPeriodic();
        processor.timers.cancelMonitor();
        processor.timers.cancelInfo();
        // Because arg is ignored, the outcome does not depend on the response that led to this
        // step.
        command.state = 0;
        return true;
    }
}
