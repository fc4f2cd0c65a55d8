/*
 * Sets the processor state to 3, reports end-live-view result 1 to the session in param1, then
 * resets the command state to 0 and returns true.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;

final class EndLiveViewOneHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor p, Command c, Object d) {
        // The processor state changes to 3 whether or not a session is found, and before any
        // listener runs.
        p.state = 3;
        CameraSession s = p.findSession(c.param1);
        if (null != s) {
            s.listener.onResponse(CameraEventType.NKL_RES_END_LIVE_VIEW, 1, null);
        }
        c.state = 0;
        return true;
    }
}
