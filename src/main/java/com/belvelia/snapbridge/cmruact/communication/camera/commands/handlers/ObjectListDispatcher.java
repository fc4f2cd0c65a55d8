/*
 * Drives a ResultListCommand through its queue one request at a time. Each call removes the head
 * of results, records it as target and sends request 4104 with its value, leaving the command at
 * state 2 to wait for the answer. The list handlers call it again on each answer until the queue
 * is empty.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ResultListCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;
import com.belvelia.snapbridge.cmruact.communication.camera.parse.CodeValue;

import java.util.ArrayList;

final class ObjectListDispatcher {
    // Sends the request for the next queued entry; returns true when no request was sent.
    public static boolean dispatch(CommandProcessor commandProcessor, ResultListCommand command) {
        ArrayList<CodeValue> results = command.results;
        boolean enable = command.done;
        boolean sending;
        if (results.size() > 0) {
            // Removing the head means each entry is requested exactly once, even if the send
            // fails.
            CodeValue codeValue = results.remove(0);
            ValueHolder param1 = new ValueHolder(codeValue.value);
            command.target = param1;
            int send = commandProcessor.connection.sendCommandWithData(4104, param1.value, 0, 0, 0, null);
            command.result = 4104;
            command.progress = send;
            command.state = 2;
            sending = true;
        } else {
            // With the queue empty, the processor moves to state 5 only if done was set; otherwise
            // the processor state is left alone.
            if (enable) {
                commandProcessor.state = 5;
            }
            sending = false;
        }
        return true ^ sending;
    }
}
