/*
 * Checks the response's data value for -32750. On a match it sends code 0x1016 with argument
 * 0x5013, passing 4 and Integer 1 as the last two arguments, stores the code and the transaction
 * value, and moves to state 2. Otherwise it sets result 4117 and state 3 and lets
 * runPropertyHandler decide the return value.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;

final class ThresholdCheckHandler implements CommandInterceptor {
    ThresholdCheckHandler() {
    }

    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object responsePacket) {
        if (responsePacket != null && ResultCodeUtils.readDataValue((ResponsePacket) responsePacket) == -32750) {
            int trans = processor.connection.sendCommandWithData(
                    0x1016, 0x5013, 0, 0, 4, Integer.valueOf(1));
            command.result = 0x1016;
            command.progress = trans;
            command.state = 2;
            return false;
        }
        // A null packet takes this path too, as does any value other than -32750.
        command.result = 4117;
        command.state = 3;
        return ResultCodeUtils.runPropertyHandler(processor, command);
    }
}
