/*
 * Ends a session without sending anything: it stops the monitor and info timers, puts the
 * processor in state 3, passes 1 to the listener of the session named by param1, and sets the
 * command's state to 0 before returning true.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;

/** Moves the processor to state 3, reports a result of 1 and finishes the command. */
final class CloseSessionHandler implements CommandInterceptor {
    @Override
    public boolean intercept(CommandProcessor q, Command c, Object data) {
        // Both timers are cancelled before the session lookup, so they stop even when no session
        // matches param1.
        q.timers.cancelMonitor();
        q.timers.cancelInfo();
        q.state = 3;
        // When no session matches, the listener call is skipped, but the command is still finished
        // below.
        CameraSession session = q.findSession(c.param1);
        if (null != session) {
            session.listener.onResponse(CameraEventType.NKL_RES_OPEN_SESSION, 1, null);
        }
        c.state = 0;
        return true;
    }
}
