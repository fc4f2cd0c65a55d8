/*
 * Sends 4118 with 20494, passing 4 and Integer 1 as its last two arguments, ignores arg, and
 * leaves the command in state 1 with the send result in progress, returning false.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

final class ReadyStateStep implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor p, Command cmd, Object arg) {
        int deviceRes = p.connection.sendCommandWithData(4118, 20494, 0, 0, 4, Integer.valueOf(1));
        cmd.result = 4118;
        cmd.state = 1;
        cmd.progress = deviceRes;
        return false;
    }
}
