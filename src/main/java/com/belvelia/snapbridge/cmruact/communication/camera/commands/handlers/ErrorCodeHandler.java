/*
 * Sends code 4117 with parameter 53668, records its request id in progress and moves the command
 * to step 12. It always returns false, so the command waits for the camera's reply.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

final class ErrorCodeHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(final CommandProcessor commandProcessor, final Command command, final Object o) {
        final int requestId = commandProcessor.connection.sendCommandWithData(4117, 53668, 0, 0, 0, null);
        command.result = 4117;
        command.progress = requestId;
        command.state = 12;
        return false;
    }
}
