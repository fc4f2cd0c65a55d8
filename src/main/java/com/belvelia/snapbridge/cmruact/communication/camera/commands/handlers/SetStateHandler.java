/*
 * Sets the processor to state 2 before sending code 4099 with no arguments. It then records the
 * code and the returned transaction value on the command, moves the command to state 1 and returns
 * false.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

final class SetStateHandler implements CommandInterceptor {
    SetStateHandler() {
    }

    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object responsePacket) {
        processor.state = 2;
        int trans = processor.connection.sendCommandWithData(
                4099, 0, 0, 0, 0, null);
        command.result = 4099;
        command.progress = trans;
        command.state = 1;
        return false;
    }
}
