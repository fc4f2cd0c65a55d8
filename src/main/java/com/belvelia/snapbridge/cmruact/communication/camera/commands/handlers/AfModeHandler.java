/*
 * Ends an AF-mode change step. It looks up the session named by the command's param1 and reports
 * NKL_RES_CHANGE_AF_MODE with code 2 and no data to that session's listener. It then resets the
 * command to state 0 and returns true.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;

final class AfModeHandler implements CommandInterceptor {
    AfModeHandler() {
    }

    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object responsePacket) {
        // When no session matches, no listener hears about it, but the command is still reset to
        // state 0 and true is returned.
        CameraSession session = processor.findSession(command.param1);
        if (null != session) {
            session.listener.onResponse(
                    CameraEventType.NKL_RES_CHANGE_AF_MODE,
                    2, null);
        }
        command.state = 0;
        return true;
    }
}
