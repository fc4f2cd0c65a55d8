/*
 * Scans a list payload for the entries 65537 and 131073, appends each match to the command's index
 * queue, and records in listFlag whether any matched. If the queue then holds anything, its head
 * is removed and requested with 4101 (state 8). Otherwise property 20499 is requested, or, when it
 * is not allowed, readyFlag is set to 1 and runPropertyHandler runs with state 9.
 * ResponseCounterStep drains the same queue the same way.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.IndexedListCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Queues the entries 65537 and 131073 found in the response list, then requests the first queued index,
 * or property 20499 if nothing was queued.
 *
 */
final class ListFlagStep implements CommandInterceptor
{

    @SuppressWarnings("unchecked")
    @Override
    public final boolean intercept(final CommandProcessor processor, final Command command, final Object context)
    {
        // The context is cast and dereferenced without a null check, so this step needs a non-null
        // ResponsePacket.
        final ResponsePacket response = (ResponsePacket)context;
        final IndexedListCommand propCommand = (IndexedListCommand)command;

        Object entry;
        int prop;
        boolean hdr = false;
        // A payload that is not an ArrayList queues nothing and leaves listFlag false, and
        // non-Integer entries are skipped. Each occurrence is added, so a list [65537, 7, 65537]
        // queues 65537 twice.
        if (response.payload instanceof ArrayList<?>)
        {
            final ArrayList<Object> nodes = (ArrayList<Object>)response.payload;

            final Iterator<Object> iterator = nodes.iterator();
            while (iterator.hasNext())
            {
                entry = iterator.next();

                if (entry instanceof Integer)
                {
                    prop = (Integer)entry;

                    if (65537 == prop)
                    {
                        propCommand.indices.add(prop);
                        hdr = true;
                    }

                    if (131073 == prop)
                    {
                        propCommand.indices.add(prop);
                        hdr = true;
                    }
                }
            }
        }

        propCommand.info.listFlag = hdr;

        // The size check covers the whole queue, so indices that were already queued before this
        // step are requested too, even when listFlag is false.
        if (propCommand.indices.size() > 0)
        {
            // remove(0) takes the oldest entry, so indices are requested in the order they were
            // found.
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
