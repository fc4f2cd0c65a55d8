/*
 * Sends request 4104 with the ValueHolder's value as its second argument and all others zero,
 * stores the code and returned id, and waits in state 1. Unlike ValueQueryStep, it passes the
 * value as is, without toSlotFlag.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;

/**
 * Issues request 4104 for the given value.
 *
 */
final class ValueReadStep implements CommandInterceptor
{

    @Override
    public final boolean intercept(final CommandProcessor processor, final Command command, final Object context)
    {
        // The context must be a ValueHolder; it is dereferenced without a null check.
        final ValueHolder param = (ValueHolder)context;
        final int transactionId = processor.connection.sendCommandWithData(4104, param.value, 0, 0, 0, null);

        command.result = 4104;
        command.progress = transactionId;
        command.state = 1;

        return false;
    }

}
