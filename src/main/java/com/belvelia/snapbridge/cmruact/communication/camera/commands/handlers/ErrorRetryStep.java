/*
 * Issues device opcode 37064 with zero parameters and no payload, then records three values on the
 * command: the opcode in command.result, the send's return value in command.progress, and step 5
 * in command.state. It returns false and notifies no listener.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

final class ErrorRetryStep implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object data) {
        int result = processor.connection.sendCommandWithData(37064, 0, 0, 0, 0, null);
        command.result = 37064;
        command.progress = result;
        command.state = 5;
        return false;
    }
}
