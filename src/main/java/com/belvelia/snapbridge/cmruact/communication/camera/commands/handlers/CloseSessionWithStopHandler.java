package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;

/**
 * Stops the event and status timers and sets p.state to 1 before reporting, so the listener
 * already sees the closed state.
 */
final class CloseSessionWithStopHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor p, Command c, Object d) {
        p.timers.cancelEventTimer();
        p.timers.cancelStatusTimer();
        p.state = 1;
        CameraSession s2 = p.findSession(c.sessionId);
        // d must be a ResponsePacket; the cast runs only when a session is found, so a missing
        // session never touches d.
        if (null != s2) {
            s2.listener.onResponse(CameraEventType.NKL_RES_CLOSE_SESSION, CommandUtil.toResultCode(((ResponsePacket)d).payload),
                null);
        }
        c.state = 0;
        return true;
    }
}
