/*
 * Sends one request per call for a ListCommand's queue of PropertyValues. The head entry is
 * removed and, if it has values, its first value becomes target and the argument of request
 * 0x1008, the same opcode as 4104, and the command waits at state 2.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ListCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;
import com.belvelia.snapbridge.cmruact.communication.camera.parse.PropertyValues;

import java.util.ArrayList;

final class PendingDispatcher {
    // Sends the request for the next queued entry; returns true when no request was sent.
    public static boolean dispatch(CommandProcessor commandProcessor, ListCommand command) {
        ArrayList<PropertyValues> entries = command.entries;
        boolean enabled = command.enabled;
        boolean sent = false;
        if (entries.size() > 0) {
            ArrayList<Integer> values = entries.remove(0).values;
            // An entry with no values is still consumed, yet nothing is sent and the enabled check
            // below is skipped, so the caller sees true.
            if (values.size() > 0) {
                ValueHolder valueHolder = new ValueHolder(values.get(0));
                command.target = valueHolder;
                int send = commandProcessor.connection.sendCommandWithData(0x1008, valueHolder.value, 0, 0, 0, null);
                command.result = 0x1008;
                command.progress = send;
                command.state = 2;
                sent = true;
            }
        } else if (enabled) {
            // Reached only with an empty queue; the processor moves to state 3 when enabled was
            // set.
            commandProcessor.state = 3;
        }
        return !sent;
    }
}
