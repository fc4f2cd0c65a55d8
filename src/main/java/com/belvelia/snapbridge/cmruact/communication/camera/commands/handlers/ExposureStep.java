/*
 * Saves the packet's data value as heartbeat.mode and moves the command to state 6 with result
 * 4117. It either sends 4117 with 53504 or, when isInAllowedList rejects -12032, runs the property
 * handler at once.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;

final class ExposureStep implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor p, Command cmd, Object arg) {
        int val = ResultCodeUtils.readDataValue((ResponsePacket) arg);
        p.timers.heartbeat.mode = val;
        if (ResultCodeUtils.isInAllowedList(p.timers, (short) -12032)) {
            int deviceRes = p.connection.sendCommandWithData(4117, 53504, 0, 0, 0, null);
            cmd.result = 4117;
            cmd.state = 6;
            cmd.progress = deviceRes;
            return false;
        }
        // On the direct path slot is preset to 65537, so the state-6 handler finds a value even
        // though no reply arrived.
        p.timers.heartbeat.slot = 65537;
        cmd.result = 4117;
        cmd.state = 6;
        return ResultCodeUtils.runPropertyHandler(p, cmd);
    }
}
