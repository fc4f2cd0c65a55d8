/*
 * Sends the next queued object request for a ResultListCommand. The first pending CodeValue
 * becomes the command's target, and a 0x1008 request for it is sent in state 2, with false
 * returned so the command stays open. On an empty list it returns true, and if the command's done
 * flag is set it also moves the processor to state 3.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ResultListCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;
import com.belvelia.snapbridge.cmruact.communication.camera.parse.CodeValue;

import java.util.ArrayList;

final class ObjectSender {
    // Returns true once no object is left to request.
    public static boolean sendNextObject(CommandProcessor processor, ResultListCommand listCmd) {
        ArrayList<CodeValue> pending = listCmd.results;
        // done only matters once nothing is pending; while entries remain, it is ignored.
        boolean done = listCmd.done;
        int requestId = 0;
        if (pending.size() > 0) {
            CodeValue entry = pending.remove(0);
            ValueHolder target = listCmd.target = new ValueHolder(entry.value);
            // The command records the opcode in result and the request id in progress, so the next
            // response is handled for this request.
            requestId = processor.connection.sendCommandWithData(0x1008, target.value, 0, 0, 0, null);
            listCmd.result = 0x1008;
            listCmd.progress = requestId;
            listCmd.state = 2;
            return false;
        }
        // For example, once a batch has carried 0x400D and its last queued object has been
        // answered, the empty list reaches this point and the processor moves to state 3.
        if (done) {
            processor.state = 3;
        }
        return true;
    }
}
