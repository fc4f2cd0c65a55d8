/*
 * Moves the command to state 4 with result 38152. When isInSupportedList accepts -27384 it sends
 * 38152 and returns false; otherwise it runs the property handler at once and returns its answer.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

final class ShutterReleaseStep implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor p, Command cmd, Object arg) {
        if (ResultCodeUtils.isInSupportedList(p.timers, (short) -27384)) {
            int deviceRes = p.connection.sendCommandWithData(38152, 0, 0, 0, 0, null);
            cmd.result = 38152;
            cmd.state = 4;
            cmd.progress = deviceRes;
            return false;
        }
        // ImageQualityStep makes the same check and request but goes to state 7 and clears
        // heartbeat.index on this path.
        cmd.result = 38152;
        cmd.state = 4;
        return ResultCodeUtils.runPropertyHandler(p, cmd);
    }
}
