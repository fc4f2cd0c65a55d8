/*
 * Ends the current command without a request, using the same pair of state 0 and a true return
 * that other steps use when they finish, for example after reporting an event.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

/**
 * Finishes the command.
 *
 */
final class CompleteStep3 implements CommandInterceptor
{

    @Override
    public final boolean intercept(final CommandProcessor processor, final Command command, final Object context)
    {
        command.state = 0;
        return true;
    }

}
