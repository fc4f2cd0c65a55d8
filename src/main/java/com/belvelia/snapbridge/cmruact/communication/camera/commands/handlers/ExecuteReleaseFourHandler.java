/*
 * Sends execute-release result 2 to the listener of the param1 session and resets the command
 * state to 0, returning true. d is ignored.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;

final class ExecuteReleaseFourHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor p, Command c, Object d) {

        CameraSession s = p.findSession(c.param1);
        // Result 2 is the same value ExecuteReleaseCheckHandler reports when it refuses a release.
        // A null session only drops the callback.
        if (null != s) {

            s.listener.onResponse(CameraEventType.NKL_RES_EXECUTE_RELEASE, 2, null);

        }
        c.state = 0;

        return true;
    }
}
