/*
 * Saves the response value as maxValue, then requests property 20488 and waits in state 4. The
 * command must be a ParamStepState and the context a non-null ResponsePacket. DefaultReadStep
 * requests the same property but moves to state 7.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ParamStepState;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;

/**
 * Stores the upper limit from the response, then requests property 20488.
 *
 */
final class ValueStoreStep implements CommandInterceptor
{

    @Override
    public final boolean intercept(final CommandProcessor processor, final Command command, final Object context)
    {
        final ParamStepState paramCommand = (ParamStepState)command;

        // maxValue is the upper bound in ZoomRatioStep's range check; a target equal to it is
        // still sent.
        paramCommand.maxValue = ResultCodeUtils.readDataValue((ResponsePacket)context);

        final int transactionId = processor.connection.sendCommandWithData(4117, 20488, 0, 0, 0, null);

        command.result = 4117;
        command.progress = transactionId;
        command.state = 4;

        return false;
    }

}
