/*
 * Adds the free-space figure from a ResponsePacket's ProfileInfo payload onto heartbeat.count. It
 * then moves the command to state 8 with result 4117 and returns whatever
 * ResultCodeUtils.runPropertyHandler answers.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.parse.ProfileInfo;

final class AccumulateStep implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor p, Command cmd, Object arg) {
        // A null arg copies the running count into heartbeat.flag and leaves count alone, and a
        // null payload also leaves count unchanged; example: count 120 and freeSpaceInImages 30
        // give 150.
        int currentValue = p.timers.heartbeat.count;
        if (arg != null) {
            ProfileInfo info = (ProfileInfo) ((ResponsePacket) arg).payload;
            if (info == null) {
                p.timers.heartbeat.count = currentValue;
            } else {
                p.timers.heartbeat.count = currentValue + info.freeSpaceInImages;
            }
        } else {
            p.timers.heartbeat.flag = currentValue;
        }
        cmd.result = 4117;
        cmd.state = 8;
        return ResultCodeUtils.runPropertyHandler(p, cmd);
    }
}
