/*
 * Sets the FlagCommand's ready flag from the cached battery code. It then sends code 0x1015 with
 * argument 0x5001 if 0x5001 is in the allowed list, or otherwise hands over to runPropertyHandler.
 * Both paths leave result 0x1015 and state 1.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.FlagCommand;

final class PowerStateHandler implements CommandInterceptor {
    PowerStateHandler() {
    }

    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object responsePacket) {
        FlagCommand flag = (FlagCommand) command;
        // ready is true only when pollCounter.code is 0. BatteryLevelHandler and
        // ExternalPowerHandler read this flag to send a notification even when the new reading
        // matches the cache.
        if (processor.timers.pollCounter.code == 0) {
            flag.ready = true;
        } else {
            flag.ready = false;
        }
        if (ResultCodeUtils.isInAllowedList(processor.timers, (short) 0x5001)) {
            int trans = processor.connection.sendCommandWithData(
                    0x1015, 0x5001, 0, 0, 0, null);
            command.result = 0x1015;
            command.progress = trans;
            command.state = 1;
            return false;
        } else {
            command.result = 0x1015;
            command.state = 1;
            return ResultCodeUtils.runPropertyHandler(processor, command);
        }
    }
}
