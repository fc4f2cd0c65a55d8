/*
 * Sends command 38176 with argument 34 over the processor's connection and records 38176 and the
 * send's return value on the command. It then sets the command state to 1 and returns false,
 * unlike the reporting handlers that return true at state 0.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

final class ReadStatusHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor p, Command c, Object d) {
        int r = p.connection.sendCommandWithData(38176, 34, 0, 0, 0, null);
        c.result = 38176;
        c.progress = r;
        c.state = 1;
        return false;
    }
}
