/*
 * Sends command 37895 with zero arguments and no data, records 37895 as the result and the value
 * returned by sendCommandWithData as progress, moves the command to state 1 and returns false.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

final class RequestStatusStep implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object param) {
        int tx = processor.connection.sendCommandWithData(37895, 0, 0, 0, 0, null);
        command.result = 37895;
        command.progress = tx;
        command.state = 1;
        return false;
    }
}
