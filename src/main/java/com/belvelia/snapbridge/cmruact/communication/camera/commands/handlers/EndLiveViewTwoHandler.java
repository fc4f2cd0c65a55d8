/*
 * Reports end-live-view result 2 to the session found through param1, then resets the command
 * state to 0 and returns true.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;

final class EndLiveViewTwoHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor p, Command c, Object d) {
        // Unlike EndLiveViewOneHandler, this path leaves the processor state unchanged. A missing
        // session only suppresses the callback.
        CameraSession s = p.findSession(c.param1);
        if (null != s) {

            s.listener.onResponse(CameraEventType.NKL_RES_END_LIVE_VIEW, 2, null);

        }
        c.state = 0;
        return true;
    }
}
