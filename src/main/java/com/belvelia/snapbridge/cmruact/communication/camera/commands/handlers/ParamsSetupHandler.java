/*
 * Acts only on response packets whose dataType is 16400. For those, it stores the payload as the
 * DeviceCapabilities in processor.timers.sessionGuard. It then sends code 38145 if -27391 is in
 * the supported list, and otherwise hands over to runPropertyHandler. Any other dataType returns
 * false and leaves the command untouched.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.parse.DeviceCapabilities;

final class ParamsSetupHandler implements CommandInterceptor {
    ParamsSetupHandler() {
    }

    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object responsePacket) {
        ResponsePacket packet = (ResponsePacket) responsePacket;
        if (16400 == packet.dataType) {
            // For dataType 16400 the payload must be a DeviceCapabilities; SessionOpenHandler
            // later adds property codes to this same object.
            processor.timers.sessionGuard = (DeviceCapabilities) packet.payload;
            if (ResultCodeUtils.isInSupportedList(
                    processor.timers, (short) -27391)) {
                int trans = processor.connection.sendCommandWithData(
                        38145, 0, 0, 0, 0, null);
                command.result = 38145;
                command.progress = trans;
                command.state = 3;
                return false;
            } else {
                // Both paths leave result 38145 and state 3; only the sending path stores a
                // transaction value.
                command.result = 38145;
                command.state = 3;
                return ResultCodeUtils.runPropertyHandler(processor, command);
            }
        }
        return false;
    }
}
