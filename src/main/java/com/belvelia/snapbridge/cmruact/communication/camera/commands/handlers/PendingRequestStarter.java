/*
 * Takes the next PropertyValues entry off an ItemCommand and wraps the first integer of that entry
 * in a ValueHolder stored as the command's target. It then sends operation 4104 with that value,
 * stores the send result in progress and moves the command to state 2. It returns false when there
 * is nothing to send.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ItemCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;
import com.belvelia.snapbridge.cmruact.communication.camera.parse.PropertyValues;
import java.util.ArrayList;

/** Starts a request for the first value of the next pending entry. */
final class PendingRequestStarter {

    public static boolean startNextRequest(CommandProcessor q, ItemCommand item) {
        ArrayList<PropertyValues> entries = item.entries;
        if (entries.size() <= 0) {
            return false;
        }

        // The entry is removed before its list is checked, so an entry with an empty list is used
        // up and the call returns false without sending.
        PropertyValues values = entries.remove(0);
        ArrayList<Integer> ids = values.values;
        if (ids.size() <= 0) {
            return false;
        }

        Integer valueObj = ids.get(0);
        item.target = new ValueHolder(valueObj);
        // Only the first value of the entry is sent, and any later values in that entry are
        // dropped along with it.
        int result = q.connection.sendCommandWithData(4104, item.target.value, 0, 0, 0, null);
        item.result = 4104;
        item.progress = result;
        item.state = 2;
        return true;
    }
}
