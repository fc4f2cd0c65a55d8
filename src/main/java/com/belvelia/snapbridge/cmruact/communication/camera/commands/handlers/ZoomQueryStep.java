/*
 * When property 20494 is allowed, sends request 4118 for it with a fourth argument of 4 and an
 * Integer 2 as the last argument, then waits in state 3. Otherwise it sets result 4117, not 4118,
 * with the same state 3, and returns whatever runPropertyHandler returns without sending a
 * request.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

/**
 * Issues request 4118 for property 20494 if allowed, otherwise continues directly.
 *
 */
final class ZoomQueryStep implements CommandInterceptor
{

    @Override
    public final boolean intercept(final CommandProcessor processor, final Command command, final Object context)
    {
        if (ResultCodeUtils.isInAllowedList(processor.timers, (short) 20494))
        {
            // Among these steps, only this request passes a non-null last argument.
            final int transactionId = processor.connection.sendCommandWithData(4118, 20494, 0, 0, 4, Integer.valueOf(2));
            command.result = 4118;
            command.progress = transactionId;
            command.state = 3;
            return false;
        }

        command.result = 4117;
        command.state = 3;
        return ResultCodeUtils.runPropertyHandler(processor, command);

    }

}
