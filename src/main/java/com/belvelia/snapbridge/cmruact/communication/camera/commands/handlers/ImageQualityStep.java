/*
 * Stores the packet's data value in heartbeat.slot when a packet is present, then moves to state 7
 * with result 38152. It either sends 38152 or, when isInSupportedList rejects -27384, runs the
 * property handler directly.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;

final class ImageQualityStep implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor p, Command cmd, Object arg) {
        if (arg != null) {
            p.timers.heartbeat.slot = ResultCodeUtils.readDataValue((ResponsePacket) arg);
        }
        if (ResultCodeUtils.isInSupportedList(p.timers, (short) -27384)) {
            int deviceRes = p.connection.sendCommandWithData(38152, 0, 0, 0, 0, null);
            cmd.result = 38152;
            cmd.state = 7;
            cmd.progress = deviceRes;
            return false;
        }
        // The direct path sets heartbeat.index to 0, since no reply to 38152 will fill it in.
        p.timers.heartbeat.index = 0;
        cmd.result = 38152;
        cmd.state = 7;
        return ResultCodeUtils.runPropertyHandler(p, cmd);
    }
}
