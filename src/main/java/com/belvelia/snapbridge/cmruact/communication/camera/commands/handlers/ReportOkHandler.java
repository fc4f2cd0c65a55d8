/*
 * Starts a property-reading sequence at state 1 by asking for property 53824, with no field preset
 * beforehand.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

// Requests property 53824 with operation 38148 when supported, or runs the property handler
// otherwise; next state is 1.
final class ReportOkHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object arg) {
        // (short) -27388 equals 38148 as unsigned 16 bits, so the check tests the operation code
        // sent on the next line.
        if (ResultCodeUtils.isInSupportedList(processor.timers, (short) -27388)) {
            int progress = processor.connection.sendCommandWithData(38148, 53824, 0, 0, 0, null);
            command.result = 38148;
            command.progress = progress;
            command.state = 1;
            return false;
        }
        command.result = 38148;
        command.state = 1;
        // The fallback leaves the same result and state as the send branch; the property handler's
        // return value decides whether the command finishes.
        return ResultCodeUtils.runPropertyHandler(processor, command);
    }
}
