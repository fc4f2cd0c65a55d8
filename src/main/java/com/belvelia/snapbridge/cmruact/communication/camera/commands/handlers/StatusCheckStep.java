/*
 * Picks the next move from a status reply's response code. On 8217, it re-arms the periodic timer
 * until five seconds have passed since the millisecond time in the SizedCommand's address field,
 * then sends opcode 37378 and moves to state 10. Codes 40962, 40972, 40974 and 41472 send opcode
 * 37379 and move to state 11. Any other code re-arms the timer and ends the command.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.SizedCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;

final class StatusCheckStep implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object data) {
        int code = ((ResponsePacket) data).responseCode;
        boolean isCompleted;
        if (code != 8217) {
            if (code == 40962
                    || code == 40972
                    || code == 40974
                    || code == 41472) {
                int result = processor.connection.sendCommandWithData(37379, 0, 0, 0, 0, null);
                command.result = 37379;
                command.progress = result;
                command.state = 11;
                isCompleted = false;
            } else {
                // On this path the timer is started, but isCompleted is true, so state becomes 0
                // and the method returns true.
                processor.timers.startPeriodic(processor);
                isCompleted = true;
            }
        } else {
            SizedCommand cmd = (SizedCommand) command;
            // Example: if address is 3000 ms in the past, elapsed is 3000, which is below 5000, so
            // the timer is re-armed. At 5200 ms, the else branch sends 37378 instead.
            long elapsed = System.currentTimeMillis() - cmd.address;
            // Retry later until 5 seconds have passed
            if (5000L > elapsed) {
                processor.timers.startPeriodic(processor);
                isCompleted = false;
            } else {
                int result = processor.connection.sendCommandWithData(37378, 0, 0, 0, 0, null);
                command.result = 37378;
                command.progress = result;
                command.state = 10;
                isCompleted = false;
            }
        }

        // Only the fallback path arrives here with isCompleted true. The send paths keep state 10
        // or 11, and the waiting path leaves state unchanged.
        if (isCompleted) {
            command.state = 0;
        }
        return isCompleted;
    }
}
