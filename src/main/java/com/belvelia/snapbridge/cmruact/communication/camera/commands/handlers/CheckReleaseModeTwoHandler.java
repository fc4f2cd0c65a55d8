/*
 * Sends check-release-mode result 2 to the listener of the session matched by param1, then clears
 * the command's state to 0 and returns true. d is not used.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;

final class CheckReleaseModeTwoHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor p, Command c, Object d) {
        CameraSession s = p.findSession(c.param1);
        // Result 2 here matches CheckReleaseModeRetryHandler, while CheckReleaseModeOneHandler
        // reports 1.
        if (null != s) {
            s.listener.onResponse(CameraEventType.NKL_RES_CHECK_RELEASE_MODE, 2, null);
        }
        c.state = 0;
        return true;
    }
}
