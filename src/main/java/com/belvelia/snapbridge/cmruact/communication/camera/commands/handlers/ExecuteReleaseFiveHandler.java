/*
 * Reports execute-release result 2 to the session named by param1, then resets the command state
 * to 0 and returns true, leaving processor state and timers alone.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;

final class ExecuteReleaseFiveHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor p, Command c, Object d) {
        CameraSession s = p.findSession(c.param1);
        // Without a matching session no failure is reported, yet the command is reset just the
        // same.
        if (null != s) {
            s.listener.onResponse(CameraEventType.NKL_RES_EXECUTE_RELEASE, 2, null);
        }
        c.state = 0;
        return true;
    }
}
