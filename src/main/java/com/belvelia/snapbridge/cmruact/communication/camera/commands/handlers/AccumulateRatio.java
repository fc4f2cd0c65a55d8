/*
 * Adds the free-space value from a ProfileInfo payload to the heartbeat total. It then sets result
 * 4117 and state 8 on the command and hands it to the shared property handler, whose return value
 * becomes the result of intercept.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.parse.ProfileInfo;

// add the payload value to the total and continue with the property handler
final class AccumulateRatio implements CommandInterceptor {

    @Override
    public final boolean intercept(CommandProcessor processor, Command cmd, Object result) {
        // The old total is read first so the sum builds on what earlier steps stored; e.g. a total
        // of 30 and freeSpaceInImages of 12 give 42.
        int current = processor.timers.heartbeat.total;
        if (result != null) {
            ResponsePacket pkt = (ResponsePacket) result;
            ProfileInfo info = (ProfileInfo) pkt.payload;
            if (info != null) {
                processor.timers.heartbeat.total = info.freeSpaceInImages + current;
            } else {
                processor.timers.heartbeat.total = current;
            }
        } else {
            processor.timers.heartbeat.count = current;
        }
        cmd.result = 4117;
        cmd.state = 8;
        return ResultCodeUtils.runPropertyHandler(processor, cmd);
    }
}
