/*
 * Stores a mapped status index and the current time on a TimestampCommand, then sends code 37064.
 * It records the code and the transaction value on the command, sets state 7 and returns false.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.TimestampCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;

final class TimestampStoreHandler implements CommandInterceptor {
    TimestampStoreHandler() {
    }

    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object responsePacket) {
        TimestampCommand ts = (TimestampCommand) command;
        // The data value passes through mapReverseFlagCode before it is stored. With no packet the
        // index defaults to 1, which sends FocusModeHandler down its 0xFFFFFFFF branch.
        ts.index = responsePacket != null ? ResultCodeUtils.mapReverseFlagCode(ResultCodeUtils.readDataValue((ResponsePacket) responsePacket))
                : 1;
        // Taken after the index is set and before the send, so the stamp marks when the response
        // was handled.
        ts.time = System.currentTimeMillis();
        int trans = processor.connection.sendCommandWithData(
                37064, 0, 0, 0, 0, null);
        command.result = 37064;
        command.progress = trans;
        command.state = 7;
        return false;
    }
}
