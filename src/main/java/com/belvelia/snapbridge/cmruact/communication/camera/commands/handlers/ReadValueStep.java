/*
 * Sends request 4117 for property 53475, records the code and the returned id, and leaves the
 * command open in state 2 by returning false. StoreValueStep uses the same pattern for property
 * 53476.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

/**
 * Requests property 53475.
 *
 */
final class ReadValueStep implements CommandInterceptor
{

    @Override
    public final boolean intercept(final CommandProcessor processor, final Command command, final Object context)
    {
        final int transactionId = processor.connection.sendCommandWithData(4117, 53475, 0, 0, 0, null);

        command.result = 4117;
        command.progress = transactionId;
        command.state = 2;

        return false;
    }

}
