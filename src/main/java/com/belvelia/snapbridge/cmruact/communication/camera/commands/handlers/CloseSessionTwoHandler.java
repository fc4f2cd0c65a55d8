/*
 * Reports close-session result 2 to the session identified by param1, then resets the command
 * state to 0 and returns true.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;

final class CloseSessionTwoHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor p, Command c, Object d) {
        // Unlike CloseSessionOneHandler, this cancels no timers and leaves the processor state as
        // it was.
        CameraSession s = p.findSession(c.param1);
        if (null != s) {
            s.listener.onResponse(CameraEventType.NKL_RES_CLOSE_SESSION, 2, null);
        }
        c.state = 0;
        return true;
    }
}
