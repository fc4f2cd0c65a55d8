/*
 * Completes a get-WMA-info command by reporting the command object itself as the payload with code
 * 1, after zeroing its info.progress. It then sets state 0 and returns true.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.DataCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;

final class WmaInfoSuccessHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor commandProcessor, Command command, Object object) {
        DataCommand dataCommand = (DataCommand) command;
        // Progress is zeroed before the report, so the listener receives the command with progress
        // 0.
        dataCommand.info.progress = 0;
        CameraSession session = commandProcessor.findSession(command.param1);
        if (session != null) {
            // The payload is the same reference as command, so the state set to 0 below is also
            // visible through it.
            session.listener.onResponse(CameraEventType.NKL_RES_GET_WMA_INFO, 1, dataCommand);
        }
        command.state = 0;
        return true;
    }
}
