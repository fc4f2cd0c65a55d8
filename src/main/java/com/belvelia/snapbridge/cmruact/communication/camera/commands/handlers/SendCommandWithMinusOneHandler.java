/*
 * Sends command 4118 with arguments 20493, 0, 0, 6 and -1 over the processor's connection, and
 * records 4118 and the send's return value on the command. It then sets state 2 and returns false.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

final class SendCommandWithMinusOneHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor p, Command c, Object d) {
        int r = p.connection.sendCommandWithData(4118, 20493,
            0, 0, 6, -1);

        c.result = 4118;
        c.progress = r;
        c.state = 2;

        return false;
    }
}
