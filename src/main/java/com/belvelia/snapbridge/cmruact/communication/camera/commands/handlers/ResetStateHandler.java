/*
 * Calls reset on the processor's shared timers object, then sets the command to state 0 and
 * returns true. No request is sent and no session listener is called.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

final class ResetStateHandler
        implements CommandInterceptor {

    @Override
    public boolean intercept(CommandProcessor processor, Command command, Object arg) {
        processor.timers.reset();
        command.state = 0;
        return true;
    }

}
