/*
 * Handles a close-session step: it cancels the processor's monitor and info timers, sets the
 * processor state to 1, reports close-session result 1 to the session in param1, and resets the
 * command state to 0.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;

final class CloseSessionOneHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor p, Command c, Object d) {
        // The periodic timer keeps running here. Of these handlers, only DisconnectHandler cancels
        // it.
        p.timers.cancelMonitor();
        p.timers.cancelInfo();
        p.state = 1;
        CameraSession s = p.findSession(c.param1);
        if (null != s) {
            s.listener.onResponse(CameraEventType.NKL_RES_CLOSE_SESSION, 1, null);
        }
        c.state = 0;
        return true;
    }
}
