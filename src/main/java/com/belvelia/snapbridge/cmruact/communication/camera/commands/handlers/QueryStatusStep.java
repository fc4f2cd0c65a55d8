/*
 * Sends code 0x1003 with every parameter zero, keeps the code in result and the value
 * sendCommandWithData returned in progress, then moves the command to state 9 and returns false.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

final class QueryStatusStep
        implements CommandInterceptor {

    @Override
    public boolean intercept(CommandProcessor processor, Command command, Object arg) {
        int d = processor.connection.sendCommandWithData(0x1003,
                0, 0, 0, 0, null);
        command.result = 0x1003;
        command.progress = d;
        command.state = 9;
        return false;
    }
}
