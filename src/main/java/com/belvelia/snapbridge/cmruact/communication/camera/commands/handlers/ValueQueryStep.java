/*
 * Sends one of two requests for the value carried in a ValueHolder context. It sends 4102 when the
 * supported list contains it and moves to state 1; otherwise it sends 4103 and moves to state 2.
 * Both requests send toSlotFlag(param.value) as the second argument and the raw value as the
 * fourth.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;

/**
 * Issues request 4102 if it is supported, otherwise request 4103, for the given value.
 *
 */
final class ValueQueryStep implements CommandInterceptor
{

    @Override
    public final boolean intercept(final CommandProcessor processor, final Command command, final Object context)
    {
        final ValueHolder param = (ValueHolder)context;
        final int requestFlag = ResultCodeUtils.toSlotFlag(param.value);

        int results;
        // This uses isInSupportedList, not the isInAllowedList used by the property steps. The two
        // branches leave different result codes and states, 4102 with 1 or 4103 with 2.
        if (ResultCodeUtils.isInSupportedList(processor.timers, (short) 4102))
        {
            results = processor.connection.sendCommandWithData(4102, requestFlag, 0, param.value, 0, null);

            command.result = 4102;
            command.progress = results;
            command.state = 1;
        } else
        {
            results = processor.connection.sendCommandWithData(4103, requestFlag, 0, param.value, 0, null);

            command.result = 4103;
            command.progress = results;
            command.state = 2;
        }
        return false;
    }

}
