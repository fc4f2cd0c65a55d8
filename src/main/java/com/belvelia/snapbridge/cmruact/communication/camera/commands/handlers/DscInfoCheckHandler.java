/*
 * Starts the info query. When ResultCodeUtils allows 0x5001 (20481 decimal) for p.timers,
 * operation 4117 is sent for it and the command waits in state 1; otherwise the value is filled in
 * locally.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

final class DscInfoCheckHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor p, Command cmd, Object d) {
        if (ResultCodeUtils.isInAllowedList(p.timers, (short) 0x5001)) {
            int r = p.connection.sendCommandWithData(4117, 20481, 0, 0, 0, null);
            cmd.result = 4117;
            cmd.progress = r;
            cmd.state = 1;
            return false;
        }
        // property not available: assume a full level and continue locally
        ((com.belvelia.snapbridge.cmruact.communication.camera.commands.ObjectInfoCommand) cmd).info.code = 100;
        cmd.result = 4117;
        cmd.state = 1;
        // State 1 and result 4117 are set before handing off, matching what a sent request leaves
        // behind, and the helper's return value is passed back as this one.
        return ResultCodeUtils.runPropertyHandler(p, cmd);
    }
}
