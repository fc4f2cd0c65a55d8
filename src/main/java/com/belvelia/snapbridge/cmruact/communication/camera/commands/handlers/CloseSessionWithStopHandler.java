/*
 * Cancels the processor's monitor and info timers and sets processor state 1. It then reports a
 * close-session result derived from the response packet to the session in param1, and resets the
 * command state to 0.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;

final class CloseSessionWithStopHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor p, Command c, Object d) {
        p.timers.cancelMonitor();
        p.timers.cancelInfo();
        p.state = 1;
        CameraSession s2 = p.findSession(c.param1);
        if (null != s2) {
            // d must be a ResponsePacket whenever a session is found, or the cast throws
            // ClassCastException. Its responseCode passes through ResultCodeUtils.mapResponseIndex
            // to give the reported value.
            s2.listener.onResponse(CameraEventType.NKL_RES_CLOSE_SESSION, ResultCodeUtils.mapResponseIndex(((ResponsePacket)d).responseCode),
                null);
        }
        c.state = 0;
        return true;
    }
}
