/*
 * Zeroes fState on the command's info and moves the command to state 7 with result 38148; if code
 * -27388 appears in the processor's timers list it sends command 38148 with argument 53830,
 * otherwise ResultCodeUtils.runPropertyHandler decides the return value.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.DataCommand;

final class ClearFStateStep implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object param) {
        ((DataCommand) command).info.fState = 0;
        if (ResultCodeUtils.isInSupportedList(processor.timers, (short) -27388)) {
            int tx = processor.connection.sendCommandWithData(38148, 53830, 0, 0, 0, null);
            command.result = 38148;
            // Only the send path stores the value returned by sendCommandWithData in progress; the
            // fallback path leaves progress untouched.
            command.progress = tx;
            command.state = 7;
            return false;
        }
        command.result = 38148;
        command.state = 7;
        return ResultCodeUtils.runPropertyHandler(processor, command);
    }
}
