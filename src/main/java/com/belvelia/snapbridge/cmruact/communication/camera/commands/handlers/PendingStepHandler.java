/*
 * Advances a ListCommand by one queued entry without looking at the response. PendingDispatcher
 * sends the next 0x1008 request; if none is sent, the command is closed with state 0 and true is
 * returned.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ListCommand;

final class PendingStepHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor commandProcessor, Command command, Object o) {
        final ListCommand listCommand = (ListCommand) command;
        final boolean dispatch = new PendingDispatcher().dispatch(commandProcessor, listCommand);
        if (dispatch) {
            listCommand.state = 0;
        }
        return dispatch;
    }
}
