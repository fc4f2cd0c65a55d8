/*
 * Finishes the command without any check or request: its state is reset to 0 and true is returned,
 * matching how the other handlers signal that a command is over.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

final class FinishHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor commandProcessor, Command command, Object o) {
        command.state = 0;
        return true;
    }
}
