/*
 * Picks the next request from the data value in a ResponsePacket. A zero value, like a null arg,
 * sends 4101 with 65537. Any other value sends 4117 with 53590 when isInAllowedList accepts
 * -11946, or else runs the property handler directly.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;

final class ErrorCodeStep implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor p, Command cmd, Object arg) {
        if (arg != null) {
            switch (ResultCodeUtils.readDataValue((ResponsePacket) arg)) {
                case 0:
                    // Zero leads to state 17, while a null arg below sends the same request but
                    // goes to state 8, so a different handler follows each case.
                    int deviceRes = p.connection.sendCommandWithData(4101, 65537, 0, 0, 0, null);
                    cmd.result = 4101;
                    cmd.state = 17;
                    cmd.progress = deviceRes;
                    return false;
                default:
                    if (ResultCodeUtils.isInAllowedList(p.timers, (short) -11946)) {
                        int deviceRes2 = p.connection.sendCommandWithData(4117, 53590, 0, 0, 0, null);
                        cmd.result = 4117;
                        cmd.state = 14;
                        cmd.progress = deviceRes2;
                        return false;
                    }
                    // Without -11946 the state-14 handler runs at once, as if 53590 had been
                    // answered.
                    cmd.result = 4117;
                    cmd.state = 14;
                    return ResultCodeUtils.runPropertyHandler(p, cmd);
            }
        } else {
            // With a null arg there is no packet to read, so 65537 is sent and the command waits
            // in state 8; progress keeps the send's return value.
            int deviceRes3 = p.connection.sendCommandWithData(4101, 65537, 0, 0, 0, null);
            cmd.result = 4101;
            cmd.state = 8;
            cmd.progress = deviceRes3;
            return false;
        }
    }
}
