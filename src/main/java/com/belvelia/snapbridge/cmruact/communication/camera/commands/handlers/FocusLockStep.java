/*
 * Sends 4117 with 53668 whatever arg holds and leaves the command in state 12, with result 4117
 * and the send's return value in progress; it returns false.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

final class FocusLockStep implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor p, Command cmd, Object arg) {
        int deviceRes = p.connection.sendCommandWithData(4117, 53668, 0, 0, 0, null);
        cmd.result = 4117;
        cmd.state = 12;
        cmd.progress = deviceRes;
        return false;
    }
}
