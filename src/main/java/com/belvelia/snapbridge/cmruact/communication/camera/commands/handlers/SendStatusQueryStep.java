/*
 * Sends code 38176 with first parameter 17 and the rest zero, records that code in result and the
 * send's return in progress, sets state 1 and returns false, the same pattern as the query steps.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

final class SendStatusQueryStep
        implements CommandInterceptor {

    @Override
    public boolean intercept(CommandProcessor processor, Command command, Object arg) {
        int d = processor.connection.sendCommandWithData(38176,
                17, 0, 0, 0, null);
        command.result = 38176;
        command.progress = d;
        command.state = 1;
        return false;
    }

}
