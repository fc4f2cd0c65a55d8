/*
 * Sends code 0x1002 with first parameter 1 and the rest zero, records the code in result and the
 * send's return value in progress, then sets state 10 and returns false.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

final class QueryModeStep
        implements CommandInterceptor {

    @Override
    public boolean intercept(CommandProcessor processor, Command command, Object arg) {
        int d = processor.connection.sendCommandWithData(0x1002,
                1, 0, 0, 0, null);
        command.result = 0x1002;
        command.progress = d;
        command.state = 10;
        return false;
    }
}
