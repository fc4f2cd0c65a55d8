/*
 * Calls cancelInfo on the processor's timers, then closes the command with state 0 and returns
 * true. The response object is not read. The cancel happens before the state change.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

final class ReleaseDoneHandler implements CommandInterceptor{
    @Override
    public final boolean intercept(CommandProcessor commandProcessor, Command command, Object o) {
        commandProcessor.timers.cancelInfo();
        command.state = 0;
        return true;
    }
}
