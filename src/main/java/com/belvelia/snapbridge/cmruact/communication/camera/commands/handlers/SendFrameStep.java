/*
 * Advances a ResultCommand by one FrameSender request without reading the payload. The command
 * stays open while an entry was sent and is closed with state 0 once the pending list is empty.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ResultCommand;

final class SendFrameStep implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command activeCommand, Object payload) {
        ResultCommand cmd = (ResultCommand) activeCommand;
        FrameSender sender = new FrameSender();
        // Negated because sendNextFrame reports that a request was sent, not that the command is
        // complete.
        boolean done = !FrameSender.sendNextFrame(processor, cmd);
        if (done) {
            cmd.state = 0;
        }
        return done;
    }
}
