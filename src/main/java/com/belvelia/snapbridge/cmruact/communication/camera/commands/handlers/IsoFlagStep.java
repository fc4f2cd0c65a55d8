/*
 * Stores the response value into isoFlag, then moves to state 2. If property 53576 is allowed, it
 * requests it. Otherwise it sets apertureFlag to 0 and calls runPropertyHandler directly. The
 * command must be an IndexedListCommand.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.IndexedListCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;

/**
 * Stores the ISO flag from the response, then requests property 53576 if allowed.
 *
 */
final class IsoFlagStep implements CommandInterceptor
{

    @Override
    public final boolean intercept(final CommandProcessor processor, final Command command, final Object context)
    {
        final IndexedListCommand propCommand = (IndexedListCommand)command;

        // A null context leaves isoFlag unchanged, for example the 0 written by InitFlagsStep when
        // 20484 is not allowed.
        if (null != context)
        {
            final ResponsePacket response = (ResponsePacket)context;
            final int isoFlag = ResultCodeUtils.readDataValue(response);
            propCommand.info.isoFlag = isoFlag;
        }

        // (short) -11960 is 53576 read as unsigned 16 bits (65536 - 11960).
        if (ResultCodeUtils.isInAllowedList(processor.timers, (short) -11960))
        {
            final int transactionId = processor.connection.sendCommandWithData(4117, 53576, 0, 0, 0, null);
            command.result = 4117;
            command.progress = transactionId;
            command.state = 2;
        } else
        {
            // 0 is written to apertureFlag, which ApertureFlagStep only overwrites when it gets a
            // non-null context.
            propCommand.info.apertureFlag = 0;
            command.result = 4117;
            command.state = 2;
            return ResultCodeUtils.runPropertyHandler(processor, command);
        }

        return false;
    }

}
