/*
 * Resets the command's eState to 0 and then moves it to state 6 with result 38148, either by
 * sending command 38148 with argument 53829 or, when that send is not taken, by delegating to
 * ResultCodeUtils.runPropertyHandler.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.DataCommand;

final class ClearEStateStep implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object param) {
        ((DataCommand) command).info.eState = 0;
        if (ResultCodeUtils.isInSupportedList(processor.timers, (short) -27388)) {
            int tx = processor.connection.sendCommandWithData(38148, 53829, 0, 0, 0, null);
            command.result = 38148;
            command.progress = tx;
            command.state = 6;
            return false;
        }
        command.result = 38148;
        command.state = 6;
        return ResultCodeUtils.runPropertyHandler(processor, command);
    }
}
