/*
 * Saves the response value as the command's minValue, then requests property 53476 and waits in
 * state 3. The command must be a ParamStepState and the context a non-null ResponsePacket.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ParamStepState;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;

/**
 * Stores the lower limit from the response, then requests property 53476.
 *
 */
final class StoreValueStep implements CommandInterceptor
{

    @Override
    public final boolean intercept(final CommandProcessor processor, final Command command, final Object context)
    {
        final ParamStepState paramCommand = (ParamStepState)command;

        // minValue is the lower bound ZoomRatioStep checks the new zoom against. It is also the
        // target ZoomRatioStep keeps when direction is neither 0 nor 1.
        paramCommand.minValue = ResultCodeUtils.readDataValue((ResponsePacket)context);

        final int transactionId = processor.connection.sendCommandWithData(4117, 53476, 0, 0, 0, null);

        command.result = 4117;
        command.progress = transactionId;
        command.state = 3;

        return false;
    }

}
