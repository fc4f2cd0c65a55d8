/*
 * Adds the free-image count of a ProfileInfo response to the running responseCount, then keeps
 * draining the index queue that ListFlagStep filled. Each remaining index is requested with 4101
 * in state 8. When the queue is empty, property 20499 is requested in state 9, or, when it is not
 * allowed, readyFlag is set to 1 and runPropertyHandler continues.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.IndexedListCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.parse.ProfileInfo;

/**
 * Adds the count from the response, then requests the next queued index, or property 20499 once the queue is empty.
 *
 */
final class ResponseCounterStep implements CommandInterceptor
{

    @Override
    public final boolean intercept(final CommandProcessor processor, final Command command, final Object context)
    {
        final ResponsePacket response = (ResponsePacket)context;
        final IndexedListCommand propCommand = (IndexedListCommand)command;

        // Only data type 16401 carries a ProfileInfo; other responses add nothing but still
        // advance the queue. For example, responseCount 120 plus freeSpaceInImages 30 gives 150.
        if (16401 == response.dataType)
        {
            final ProfileInfo info = (ProfileInfo)response.payload;
            final int profileIncrement = info.freeSpaceInImages + propCommand.info.responseCount;
            propCommand.info.responseCount = profileIncrement;
        }

        if (propCommand.indices.size() > 0)
        {
            // Removing the head each time means one index is requested per response until the
            // queue empties.
            final int index = propCommand.indices.remove(0);

            final int transactionId = processor.connection.sendCommandWithData(4101, index, 0, 0, 0, null);

            command.result = 4101;
            command.progress = transactionId;
            command.state = 8;
        } else
        {
            if (ResultCodeUtils.isInAllowedList(processor.timers, (short) 20499))
            {
                final int transactionId = processor.connection.sendCommandWithData(4117, 20499, 0, 0, 0, null);
                command.result = 4117;
                command.progress = transactionId;
                command.state = 9;
            } else
            {
                propCommand.info.readyFlag = 1;
                command.result = 4117;
                command.state = 9;

                return ResultCodeUtils.runPropertyHandler(processor, command);
            }
        }

        return false;
    }

}
