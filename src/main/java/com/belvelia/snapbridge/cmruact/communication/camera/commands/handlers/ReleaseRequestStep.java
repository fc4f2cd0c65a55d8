/*
 * Sends device opcode 4100 with zero parameters and no payload, then records the opcode in
 * command.result, the send's return value in command.progress, and step 1 in command.state. It
 * returns false and notifies no listener.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

final class ReleaseRequestStep implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object data) {
        int result = processor.connection.sendCommandWithData(4100, 0, 0, 0, 0, null);
        command.result = 4100;
        command.progress = result;
        command.state = 1;
        return false;
    }
}
