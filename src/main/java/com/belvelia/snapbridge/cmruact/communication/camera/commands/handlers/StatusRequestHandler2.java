/*
 * Sends code 4098 with a single argument of 1, ignoring the response payload. It records the code
 * and the returned transaction value on the command, sets state 4 and returns false.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

final class StatusRequestHandler2 implements CommandInterceptor {
    StatusRequestHandler2() {
    }

    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object responsePacket) {
        int trans = processor.connection.sendCommandWithData(
                4098, 1, 0, 0, 0, null);
        command.result = 4098;
        command.progress = trans;
        command.state = 4;
        return false;
    }
}
