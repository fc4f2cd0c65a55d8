/*
 * Sets metaFlag to whether the response value is exactly 1, then sends request 4100 with a zero
 * second argument and waits in state 7.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.IndexedListCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;

/**
 * Stores whether the response value is 1, then issues request 4100.
 *
 */
final class MetaFlagStep implements CommandInterceptor
{

    @Override
    public final boolean intercept(final CommandProcessor processor, final Command command, final Object context)
    {
        final IndexedListCommand propCommand = (IndexedListCommand)command;

        // Only a value of 1 gives true; 0 or 2 give false. A null context keeps the earlier
        // metaFlag, for example the false ShutterFlagStep writes when 53404 is not allowed, and
        // the request is sent anyway.
        if (null != context)
        {
            final ResponsePacket response = (ResponsePacket)context;
            final int isoFlag = ResultCodeUtils.readDataValue(response);
            final boolean isoReset = (1 == isoFlag);
            propCommand.info.metaFlag = isoReset;
        }

        final int transactionId = processor.connection.sendCommandWithData(4100, 0, 0, 0, 0, null);
        command.result = 4100;
        command.progress = transactionId;
        command.state = 7;

        return false;
    }

}
