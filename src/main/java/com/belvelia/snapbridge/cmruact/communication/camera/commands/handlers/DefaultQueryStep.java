/*
 * Sends request 38177 with all other arguments zero and stores its code in result and the returned
 * id in progress. It then sets state 1 and returns false, so the command stays open for the
 * response.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

/**
 * Issues request 38177.
 *
 */
final class DefaultQueryStep implements CommandInterceptor
{

    @Override
    public final boolean intercept(final CommandProcessor processor, final Command command, final Object context)
    {
        final int transactionId = processor.connection.sendCommandWithData(38177, 0, 0, 0, 0, null);
        command.result = 38177;
        command.progress = transactionId;
        command.state = 1;

        return false;
    }

}
