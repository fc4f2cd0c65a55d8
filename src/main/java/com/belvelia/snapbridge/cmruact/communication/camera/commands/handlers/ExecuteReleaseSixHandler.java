/*
 * Reports execute-release result 2 for the session looked up by param1, then sets the command
 * state to 0 and returns true.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;

final class ExecuteReleaseSixHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor p, Command c, Object d) {
        CameraSession s = p.findSession(c.param1);
        // The lookup may return null. The callback is then skipped, but the command still ends at
        // state 0 and true is returned.
        if (null != s) {

            s.listener.onResponse(CameraEventType.NKL_RES_EXECUTE_RELEASE, 2, null);

        }
        c.state = 0;
        return true;
    }
}
