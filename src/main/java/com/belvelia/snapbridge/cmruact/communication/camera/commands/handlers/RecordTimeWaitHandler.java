/*
 * Begins a step whose start time is kept on the command itself, taken before the request is sent.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.SizedCommand;

// Stores the request time, then sends operation 37064 and moves to state 9
final class RecordTimeWaitHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor p, Command cmd, Object d) {
        ((SizedCommand) cmd).address = System.currentTimeMillis();
        // The send result goes to progress and the operation code to result, and returning false
        // keeps the command open.
        int r = p.connection.sendCommandWithData(37064, 0, 0, 0, 0, null);
        cmd.result = 37064;
        cmd.progress = r;
        cmd.state = 9;
        return false;
    }
}
