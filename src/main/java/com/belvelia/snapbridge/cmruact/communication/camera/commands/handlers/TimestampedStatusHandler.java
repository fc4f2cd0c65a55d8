/*
 * Stores the response's data value, or 1 when there is no packet, and the current time on the
 * TimestampCommand. It then sends code 37064, records the code and the transaction value, sets
 * state 7 and returns false.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.TimestampCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;

final class TimestampedStatusHandler implements CommandInterceptor {
    TimestampedStatusHandler() {
    }

    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object responsePacket) {
        TimestampCommand ts = (TimestampCommand) command;
        // Unlike TimestampStoreHandler, no mapReverseFlagCode step is applied, so the stored index
        // is the packet's value as read.
        ts.index = responsePacket != null ? ResultCodeUtils.readDataValue((ResponsePacket) responsePacket) : 1;
        ts.time = System.currentTimeMillis();
        int trans = processor.connection.sendCommandWithData(
                37064, 0, 0, 0, 0, null);
        command.result = 37064;
        command.progress = trans;
        command.state = 7;
        return false;
    }
}
