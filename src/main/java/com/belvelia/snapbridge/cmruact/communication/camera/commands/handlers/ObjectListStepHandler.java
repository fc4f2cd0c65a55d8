/*
 * Advances a ResultListCommand by one step without reading the response. ObjectListDispatcher
 * sends the next queued request; only when nothing was sent is the command closed with state 0 and
 * true returned.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ResultListCommand;

final class ObjectListStepHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor commandProcessor, Command command, Object o) {
        final ResultListCommand resultListCommand = (ResultListCommand) command;
        // A false result means a 4104 request is now in flight and the command stays at the state
        // 2 the dispatcher set.
        final boolean with = new ObjectListDispatcher().dispatch(commandProcessor, resultListCommand);
        if (with) {
            resultListCommand.state = 0;
        }
        return with;
    }
}
