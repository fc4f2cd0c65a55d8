/*
 * Sets the info's testName to "TEST" on every call, then moves the command to state 3 with result
 * 38148, either by sending command 38148 with argument 53826 when -27388 is listed in
 * processor.timers or by returning ResultCodeUtils.runPropertyHandler's answer.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.DataCommand;

final class SetTestNameStep implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object param) {
        ((DataCommand) command).info.testName = "TEST";
        if (ResultCodeUtils.isInSupportedList(processor.timers, (short) -27388)) {
            // progress is filled from the send's return value only on this path.
            int tx = processor.connection.sendCommandWithData(38148, 53826, 0, 0, 0, null);
            command.result = 38148;
            command.progress = tx;
            command.state = 3;
            return false;
        }
        command.result = 38148;
        command.state = 3;
        return ResultCodeUtils.runPropertyHandler(processor, command);
    }
}
