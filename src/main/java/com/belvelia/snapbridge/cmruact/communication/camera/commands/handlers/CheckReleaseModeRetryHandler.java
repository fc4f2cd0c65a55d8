/*
 * Reports check-release-mode result 2 to the session found by the command's param1, then resets
 * the command's state to 0 and returns true without reading d.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;

final class CheckReleaseModeRetryHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor p, Command c, Object d) {
        CameraSession s = p.findSession(c.param1);
        // A null lookup only skips the listener call. The command is reset and true is returned
        // either way.
        if (null != s) {
            s.listener.onResponse(CameraEventType.NKL_RES_CHECK_RELEASE_MODE, 2, null);
        }
        c.state = 0;
        return true;
    }
}
