/*
 * Sends request 4117 for property 20488 and moves the command to state 7, returning false so it
 * waits for the reply. ValueStoreStep requests the same property but moves to state 4 instead.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

/**
 * Requests property 20488.
 *
 */
final class DefaultReadStep implements CommandInterceptor
{

    @Override
    public final boolean intercept(final CommandProcessor processor, final Command command, final Object context)
    {
        final int transactionId = processor.connection.sendCommandWithData(4117, 20488, 0, 0, 0, null);

        command.result = 4117;
        command.progress = transactionId;
        command.state = 7;

        return false;
    }

}
