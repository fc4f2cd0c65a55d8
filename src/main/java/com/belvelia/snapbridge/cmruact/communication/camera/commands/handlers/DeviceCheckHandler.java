/*
 * Sends code 4117 with argument 0x5013 only when the processor's allowed list admits 0x5013, and
 * otherwise skips the send. Both paths leave result 4117. The sending path returns false at state
 * 1; the skipping path sets state 3 and returns whatever runPropertyHandler returns.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

final class DeviceCheckHandler implements CommandInterceptor {
    DeviceCheckHandler() {
    }

    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object responsePacket) {
        if (ResultCodeUtils.isInAllowedList(processor.timers, (short) 0x5013)) {
            int trans = processor.connection.sendCommandWithData(
                    4117, 0x5013, 0, 0, 0, null);
            command.result = 4117;
            command.progress = trans;
            command.state = 1;
            return false;
        } else {
            // Nothing was sent, so no transaction value is stored and progress keeps its prior
            // value.
            command.result = 4117;
            command.state = 3;
            return ResultCodeUtils.runPropertyHandler(processor, command);
        }
    }
}
