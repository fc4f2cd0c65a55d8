/*
 * Handles one step of a property-reading sequence: it zeroes statusField on the command's info
 * before property 53839 is requested.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.DataCommand;

// Resets the field, then requests property 53839 with operation 38148 when supported, or runs the
// property handler otherwise; next state is 14.
final class ClearStatusFieldHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object arg) {
        ((DataCommand) command).info.statusField = 0;
        // (short) -27388 is 38148 when read as unsigned 16 bits, the same operation code the
        // request below uses.
        if (ResultCodeUtils.isInSupportedList(processor.timers, (short) -27388)) {
            int progress = processor.connection.sendCommandWithData(38148, 53839, 0, 0, 0, null);
            command.result = 38148;
            command.progress = progress;
            command.state = 14;
            return false;
        } else {
            command.result = 38148;
            command.state = 14;
            // Both paths leave the command at result 38148 and state 14; on this one the property
            // handler's return value is handed back unchanged.
            return ResultCodeUtils.runPropertyHandler(processor, command);
        }
    }
}
