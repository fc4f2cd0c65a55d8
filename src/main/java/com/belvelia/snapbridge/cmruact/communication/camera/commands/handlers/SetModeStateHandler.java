/*
 * Changes state without any I/O: the processor's own state becomes 6, the command's state becomes
 * 2, and false is returned. arg is ignored.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

final class SetModeStateHandler
        implements CommandInterceptor {

    @Override
    public boolean intercept(CommandProcessor processor, Command command, Object arg) {
        processor.state = 6;
        command.state = 2;
        return false;
    }
}
