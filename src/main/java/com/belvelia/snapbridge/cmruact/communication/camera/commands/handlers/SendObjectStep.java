/*
 * Advances a ResultListCommand by one ObjectSender request and ignores the payload. The command is
 * closed with state 0 only when the queue is empty, and ObjectSender may then also move the
 * processor to state 3.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ResultListCommand;

final class SendObjectStep implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command activeCommand, Object payload) {
        ResultListCommand cmd = (ResultListCommand) activeCommand;
        ObjectSender sender = new ObjectSender();
        // Used as is, since sendNextObject already returns true when nothing is left.
        boolean done = ObjectSender.sendNextObject(processor, cmd);
        if (done) {
            cmd.state = 0;
        }
        return done;
    }
}
