/*
 * Stores a response value into the command's apertureFlag, then moves the command to state 3 in
 * one of two ways. If property 53504 is allowed, it requests that property. Otherwise it writes a
 * default exposureFlag and hands the command to runPropertyHandler without sending a request. The
 * command must be an IndexedListCommand.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.IndexedListCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;

/**
 * Stores the aperture flag from the response, then requests property 53504 if allowed.
 *
 */
final class ApertureFlagStep implements CommandInterceptor
{

    @Override
    public final boolean intercept(final CommandProcessor processor, final Command command, final Object context)
    {
        final IndexedListCommand propCommand = (IndexedListCommand)command;

        // A null context skips the store and leaves apertureFlag as it was, but the next request
        // is still made.
        if (null != context)
        {
            final ResponsePacket response = (ResponsePacket)context;
            final int flag = ResultCodeUtils.readDataValue(response);
            propCommand.info.apertureFlag = flag;
        }

        // (short) -12032 is the 16-bit form of 53504 (65536 - 12032), so the check is on the same
        // code that is then requested.
        if (ResultCodeUtils.isInAllowedList(processor.timers, (short) -12032))
        {
            final int transactionId = processor.connection.sendCommandWithData(4117, 53504, 0, 0, 0, null);
            command.result = 4117;
            command.progress = transactionId;
            command.state = 3;
        } else
        {
            // The default goes into exposureFlag, the field ExposureFlagStep fills from a response
            // when its context is non-null.
            propCommand.info.exposureFlag = 65537;
            command.result = 4117;
            command.state = 3;
            return ResultCodeUtils.runPropertyHandler(processor, command);
        }

        return false;
    }

}
