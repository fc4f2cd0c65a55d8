/*
 * Sends device opcode 37916 with zero parameters and no payload, then stores that opcode in
 * command.result, the send's return value in command.progress, and step 1 in command.state. It
 * returns false without calling any session listener.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

final class ExposureRequestStep implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object data) {
        int result = processor.connection.sendCommandWithData(37916, 0, 0, 0, 0, null);
        command.result = 37916;
        command.progress = result;
        command.state = 1;
        return false;
    }
}
