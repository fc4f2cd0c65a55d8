/*
 * Records the current time in the command's timeout field, then sends 37064 and waits in step 10.
 * When response 8217 later arrives, CommandResponseHandler compares that timestamp with the clock
 * and re-arms the periodic timer if under 5000 ms have passed.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.TimeCommand;

final class RequestTimeHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(final CommandProcessor commandProcessor, final Command command, final Object o) {
        ((TimeCommand)command).timeout = System.currentTimeMillis();
        final int requestId = commandProcessor.connection.sendCommandWithData(37064, 0, 0, 0, 0, null);
        command.result = 37064;
        command.progress = requestId;
        command.state = 10;
        return false;
    }
}
