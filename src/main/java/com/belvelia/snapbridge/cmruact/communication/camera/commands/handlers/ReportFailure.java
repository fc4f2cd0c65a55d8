/*
 * Sends a 0x941C request with all-zero arguments without reading the payload. It stores the opcode
 * and request id on the command and returns false.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

final class ReportFailure implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command activeCommand, Object payload) {
        int requestId = processor.connection.sendCommandWithData(0x941C, 0, 0, 0, 0, null);
        activeCommand.result = 0x941C;
        activeCommand.progress = requestId;
        // State 1 leaves the command open to receive the reply.
        activeCommand.state = 1;
        return false;
    }
}
