/*
 * Sends code 37379 with no parameters, stores its request id in progress and parks the command in
 * step 11. Returning false keeps it pending until the camera answers.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

final class CommandErrorHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(final CommandProcessor commandProcessor, final Command command, final Object o) {
        final int requestId = commandProcessor.connection.sendCommandWithData(37379, 0, 0, 0, 0, null);
        command.result = 37379;
        command.progress = requestId;
        command.state = 11;
        return false;
    }
}
