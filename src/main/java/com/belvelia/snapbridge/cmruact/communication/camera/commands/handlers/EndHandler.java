/*
 * Completes the command unconditionally: no field of the response is examined, the command's state
 * becomes 0 and true is returned so the caller treats it as done.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

final class EndHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor commandProcessor, Command command, Object o) {
        command.state = 0;
        return true;
    }
}
