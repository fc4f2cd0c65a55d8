/*
 * Stores the response value into shutterFlag, then moves to state 6. If property 53404 is allowed,
 * it requests it. Otherwise it clears metaFlag and calls runPropertyHandler directly. The command
 * must be an IndexedListCommand.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.IndexedListCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;

/**
 * Stores the shutter flag from the response, then requests property 53404 if allowed.
 *
 */
final class ShutterFlagStep implements CommandInterceptor
{

    @Override
    public final boolean intercept(final CommandProcessor processor, final Command command, final Object context)
    {
        final IndexedListCommand propCommand = (IndexedListCommand)command;

        // A null context keeps the earlier shutterFlag, for example the 1 ExposureFlagStep writes
        // when neither of its properties is allowed.
        if (null != context)
        {
            final ResponsePacket response = (ResponsePacket)context;
            final int flag = ResultCodeUtils.readDataValue(response);
            propCommand.info.shutterFlag = flag;
        }

        // (short) -12132 is 53404 read as unsigned 16 bits (65536 - 12132).
        if (ResultCodeUtils.isInAllowedList(processor.timers, (short) -12132))
        {
            final int transactionId = processor.connection.sendCommandWithData(4117, 53404, 0, 0, 0, null);
            command.result = 4117;
            command.progress = transactionId;
            command.state = 6;
        } else
        {
            // metaFlag false matches what MetaFlagStep stores for any response value other than 1.
            propCommand.info.metaFlag = false;
            command.result = 4117;
            command.state = 6;
            return ResultCodeUtils.runPropertyHandler(processor, command);
        }

        return false;
    }

}
