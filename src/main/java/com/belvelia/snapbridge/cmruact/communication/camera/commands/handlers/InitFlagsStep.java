/*
 * Starts the flag sequence. If property 20484 is allowed, it is requested and the command waits in
 * state 1. Otherwise initFlag is set to 1 and isoFlag to 0, and runPropertyHandler continues with
 * state 1 without a request.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.IndexedListCommand;

/**
 * Requests property 20484 if allowed, otherwise stores default flags and continues.
 *
 */
final class InitFlagsStep implements CommandInterceptor
{

    @Override
    public final boolean intercept(final CommandProcessor processor, final Command command, final Object context)
    {
        if (ResultCodeUtils.isInAllowedList(processor.timers, (short) 20484))
        {
            final int transactionId = processor.connection.sendCommandWithData(4117, 20484, 0, 0, 0, null);
            command.result = 4117;
            command.progress = transactionId;
            command.state = 1;
            return false;
        } else
        {
            // The cast happens only in this branch, so any Command works while 20484 is allowed.
            // isoFlag is the field IsoFlagStep would otherwise store from a response.
            final IndexedListCommand propCommand = (IndexedListCommand)command;
            propCommand.info.initFlag = 1;
            propCommand.info.isoFlag = 0;
            command.result = 4117;
            command.state = 1;

            return ResultCodeUtils.runPropertyHandler(processor, command);
        }
    }

}
