/*
 * Sends code 37064 with no arguments, whatever the response payload. It records the code and the
 * returned transaction value on the command, sets state 7 and returns false, leaving processor
 * state alone.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

final class PollStatusHandler implements CommandInterceptor {
    PollStatusHandler() {
    }

    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object responsePacket) {
        int trans = processor.connection.sendCommandWithData(
                37064, 0, 0, 0, 0, null);
        command.result = 37064;
        command.progress = trans;
        command.state = 7;
        return false;
    }
}
