/*
 * Sends code 37057 with no arguments and ignores the response payload entirely. It records the
 * code and the returned transaction value on the command, moves the command to state 2 and returns
 * false.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

final class InfoRequestHandler implements CommandInterceptor {
    InfoRequestHandler() {
    }

    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object responsePacket) {
        int trans = processor.connection.sendCommandWithData(
                37057, 0, 0, 0, 0, null);
        command.result = 37057;
        command.progress = trans;
        command.state = 2;
        return false;
    }
}
