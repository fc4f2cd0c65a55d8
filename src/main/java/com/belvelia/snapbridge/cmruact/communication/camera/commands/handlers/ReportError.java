/*
 * Issues a 0x90C7 request with zero arguments and ignores the payload. The opcode and request id
 * are stored on the command and false is returned.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

final class ReportError implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command activeCommand, Object payload) {
        int requestId = processor.connection.sendCommandWithData(0x90C7, 0, 0, 0, 0, null);
        activeCommand.result = 0x90C7;
        activeCommand.progress = requestId;
        // The command stays open in state 1 until the reply comes back.
        activeCommand.state = 1;
        return false;
    }
}
