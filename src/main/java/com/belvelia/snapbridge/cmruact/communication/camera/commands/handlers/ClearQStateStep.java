/*
 * Zeroes qState on the command's info, then moves the command to state 18 with result 38148,
 * either by sending command 38148 with argument 53843 when -27388 is listed in processor.timers,
 * or by passing the command to ResultCodeUtils.runPropertyHandler and returning its answer.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.DataCommand;

final class ClearQStateStep implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object param) {
        ((DataCommand) command).info.qState = 0;
        if (ResultCodeUtils.isInSupportedList(processor.timers, (short) -27388)) {
            int tx = processor.connection.sendCommandWithData(38148, 53843, 0, 0, 0, null);
            command.result = 38148;
            command.progress = tx;
            command.state = 18;
            // The send path returns false and does not consult runPropertyHandler.
            return false;
        }
        command.result = 38148;
        command.state = 18;
        return ResultCodeUtils.runPropertyHandler(processor, command);
    }
}
