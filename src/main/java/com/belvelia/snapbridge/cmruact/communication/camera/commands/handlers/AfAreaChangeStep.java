/*
 * Completes an AF-area change command by calling the listener of the session whose id is in param1
 * with NKL_RES_CHANGE_AF_AREA and the value 1, then resets the command to state 0.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;

final class AfAreaChangeStep implements CommandInterceptor {
    AfAreaChangeStep() {
    }

    @Override
    public boolean intercept(CommandProcessor env, Command cmd, Object event) {
        final int sessionId = cmd.param1;
        CameraSession session = env.findSession(sessionId);
        // A missing session only skips the callback; the command is still reset and reported done
        // with true.
        if (session != null) {
            session.listener.onResponse(CameraEventType.NKL_RES_CHANGE_AF_AREA, 1, null);
        }
        cmd.state = 0;
        return true;
    }
}
