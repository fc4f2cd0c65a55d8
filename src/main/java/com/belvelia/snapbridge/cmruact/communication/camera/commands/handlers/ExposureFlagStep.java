/*
 * Stores a response value into the command's exposureFlag, then requests property 61441 if allowed
 * (state 4), or else property 20494 if allowed (state 5). When neither is allowed, it writes a
 * default shutterFlag of 1, sets state 5 and returns the result of runPropertyHandler without
 * sending a request. The command must be an IndexedListCommand.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.IndexedListCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;

/**
 * Stores the exposure flag from the response, then requests property 61441 or 20494 (whichever is allowed first).
 *
 */
final class ExposureFlagStep implements CommandInterceptor
{

    @Override
    public final boolean intercept(final CommandProcessor processor, final Command command, final Object context)
    {
        final IndexedListCommand propCommand = (IndexedListCommand)command;

        // With a null context the stored exposureFlag is kept, for example the 65537 that
        // ApertureFlagStep writes when 53504 is not allowed.
        if (null != context)
        {
            final ResponsePacket response = (ResponsePacket)context;
            final int flag = ResultCodeUtils.readDataValue(response);
            propCommand.info.exposureFlag = flag;
        }

        // (short) -4095 equals 61441 read as an unsigned 16-bit value (65536 - 4095).
        if (ResultCodeUtils.isInAllowedList(processor.timers, (short) -4095))
        {
            final int transactionId = processor.connection.sendCommandWithData(4117, 61441, 0, 0, 0, null);

            command.result = 4117;
            command.progress = transactionId;
            command.state = 4;
        } else
        {
            if (ResultCodeUtils.isInAllowedList(processor.timers, (short) 20494))
            {
                final int transactionId = processor.connection.sendCommandWithData(4117, 20494, 0, 0, 0, null);

                command.result = 4117;
                command.progress = transactionId;
                command.state = 5;

            } else
            {
                // shutterFlag is the field ShutterFlagStep fills from a response when its context
                // is non-null.
                propCommand.info.shutterFlag = 1;
                command.result = 4117;
                command.state = 5;

                return ResultCodeUtils.runPropertyHandler(processor, command);
            }
        }
        return false;
    }

}
