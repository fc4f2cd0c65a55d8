/*
 * Sends code 0x9205 with the two integers of an IntPair payload as its first two arguments. It
 * records the code and the returned transaction value on the command, sets state 1 and returns
 * false.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.records.IntPair;

final class ControlCommandHandler implements CommandInterceptor {
    ControlCommandHandler() {
    }

    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object responsePacket) {
        // The payload must be an IntPair; any other type fails this cast with a
        // ClassCastException.
        IntPair pair = (IntPair) responsePacket;
        int trans = processor.connection.sendCommandWithData(
                0x9205, pair.first, pair.second, 0, 0, null);
        command.result = 0x9205;
        command.progress = trans;
        command.state = 1;
        return false;
    }
}
