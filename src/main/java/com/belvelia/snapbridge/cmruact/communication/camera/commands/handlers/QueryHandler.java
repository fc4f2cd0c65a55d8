/*
 * Sends code 37378 with no arguments and ignores the response payload. It records the code and the
 * returned transaction value on the command, sets state 1 and returns false.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

final class QueryHandler implements CommandInterceptor {
    QueryHandler() {
    }

    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object responsePacket) {
        int trans = processor.connection.sendCommandWithData(
                37378, 0, 0, 0, 0, null);
        command.result = 37378;
        command.progress = trans;
        command.state = 1;
        return false;
    }
}
