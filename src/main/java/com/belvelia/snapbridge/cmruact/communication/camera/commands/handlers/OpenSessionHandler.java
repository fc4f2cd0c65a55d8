/*
 * Answers an open-session command without contacting the camera. It gives value 2 to the listener
 * of the session named by param1, if there is one, and sets the command's state to 0 before
 * returning true.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;

/** Reports an open-session result of 2 and finishes the command. */
final class OpenSessionHandler implements CommandInterceptor {
    @Override
    public boolean intercept(CommandProcessor q, Command c, Object data) {
        // Unlike the other session handlers here, this one leaves the processor state and its
        // timers unchanged.
        CameraSession session = q.findSession(c.param1);
        if (null != session) {
            session.listener.onResponse(CameraEventType.NKL_RES_OPEN_SESSION, 2, null);
        }
        c.state = 0;
        return true;
    }
}
