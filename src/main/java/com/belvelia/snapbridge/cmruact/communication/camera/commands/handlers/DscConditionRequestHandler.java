/*
 * Sends operation 4118 over the processor's connection and parks the command at state 3 to await
 * the reply.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

final class DscConditionRequestHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor p, Command cmd, Object d) {
        // The send's return value is kept in cmd.progress and the operation code in cmd.result.
        // Returning false leaves the command unfinished.
        int r = p.connection.sendCommandWithData(4118, -12032, 0, 0, 6, -1);
        cmd.result = 4118;
        cmd.progress = r;
        cmd.state = 3;
        return false;
    }
}
