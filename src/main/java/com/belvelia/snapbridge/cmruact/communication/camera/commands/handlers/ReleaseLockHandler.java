/*
 * Moves the command to step 4 with code 38152. When the camera lists the short -27384, the same
 * 16-bit value as 38152, the request is sent and the command waits. Otherwise runPropertyHandler
 * performs the step locally and its result is returned.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

final class ReleaseLockHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(final CommandProcessor commandProcessor, final Command command, final Object o) {
        if (ResultCodeUtils.isInSupportedList(commandProcessor.timers, (short)(-27384))) {
            final int requestId = commandProcessor.connection.sendCommandWithData(38152, 0, 0, 0, 0, null);
            command.result = 38152;
            command.progress = requestId;
            command.state = 4;
            return false;
        }
        command.result = 38152;
        command.state = 4;
        return ResultCodeUtils.runPropertyHandler(commandProcessor, command);
    }
}
