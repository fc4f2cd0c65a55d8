/*
 * Moves the command to state 4 with result 38148; when code -27388 is in processor.timers it also
 * sets the info's pinName to "PIN" and sends command 38148 with argument 53827, otherwise it hands
 * the command to ResultCodeUtils.runPropertyHandler.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.DataCommand;

final class SetPinNameStep implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object param) {
        DataCommand dataCommand = (DataCommand) command;
        if (ResultCodeUtils.isInSupportedList(processor.timers, (short) -27388)) {
            // Unlike SetTestNameStep, the name is only written on the send path; the fallback
            // leaves pinName unchanged.
            dataCommand.info.pinName = "PIN";
            int tx = processor.connection.sendCommandWithData(38148, 53827, 0, 0, 0, null);
            command.result = 38148;
            command.progress = tx;
            command.state = 4;
            return false;
        }
        command.result = 38148;
        command.state = 4;
        return ResultCodeUtils.runPropertyHandler(processor, command);
    }
}
