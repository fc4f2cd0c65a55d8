/*
 * Switches the processor to state 4 and sends code 37064 with no arguments. It then stores the
 * code and the returned transaction value on the command, moves the command to state 10 and
 * returns false.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

final class ClockSyncHandler implements CommandInterceptor {
    ClockSyncHandler() {
    }

    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object responsePacket) {
        // The processor state changes before the send, so it already reads 4 while the request is
        // in flight.
        processor.state = 4;
        int trans = processor.connection.sendCommandWithData(
                37064, 0, 0, 0, 0, null);
        command.result = 37064;
        command.progress = trans;
        command.state = 10;
        return false;
    }
}
