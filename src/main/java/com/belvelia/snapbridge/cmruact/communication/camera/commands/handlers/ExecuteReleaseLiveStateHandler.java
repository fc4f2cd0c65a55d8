/*
 * Moves the processor to state 7 if it reports busy, or 4 otherwise. It then reports
 * execute-release result 1 to the param1 session and resets the command state to 0.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;

final class ExecuteReleaseLiveStateHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor p, Command c, Object d) {
        // isBusyState is evaluated before the assignment, so it sees the state held on entry.
        p.state = p.isBusyState() ? 7 : 4;
        CameraSession s = p.findSession(c.param1);
        if (null != s) {
            s.listener.onResponse(CameraEventType.NKL_RES_EXECUTE_RELEASE, 1, null);
        }
        c.state = 0;
        return true;
    }
}
