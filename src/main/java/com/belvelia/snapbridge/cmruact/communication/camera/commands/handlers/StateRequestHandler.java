/*
 * Issues request 37916 with zero arguments and no data, records the opcode in result and the send
 * return value in progress, then parks the command at state 1 and returns false.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

final class StateRequestHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor commandProcessor, Command command, Object o) {
        int send = commandProcessor.connection.sendCommandWithData(37916, 0, 0, 0, 0, null);
        command.result = 37916;
        command.progress = send;
        command.state = 1;
        return false;
    }
}
