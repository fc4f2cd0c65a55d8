/*
 * Sends the next queued frame request for a ResultCommand. The first pending CodeValue is popped,
 * its value becomes the command's target, and a 0x1008 request for that value is sent, moving the
 * command to state 2. The method returns true when a request went out and false when the list was
 * empty, which is the reverse of ObjectSender's return convention.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ResultCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;
import com.belvelia.snapbridge.cmruact.communication.camera.parse.CodeValue;

import java.util.ArrayList;

final class FrameSender {
    public static boolean sendNextFrame(CommandProcessor processor, ResultCommand cmd) {
        // results must be non-null; an empty list simply yields false.
        ArrayList<CodeValue> pending = cmd.results;
        int requestId;
        if (pending.size() > 0) {
            // remove(0) takes entries in list order. Each call consumes exactly one entry.
            CodeValue entry = pending.remove(0);
            // The target is stored on the command so the response step can tag its notification
            // with this handle.
            ValueHolder target = cmd.target = new ValueHolder(entry.value);
            requestId = processor.connection.sendCommandWithData(0x1008, target.value, 0, 0, 0, null);
            cmd.result = 0x1008;
            cmd.progress = requestId;
            cmd.state = 2;
            return true;
        }
        return false;
    }
}
