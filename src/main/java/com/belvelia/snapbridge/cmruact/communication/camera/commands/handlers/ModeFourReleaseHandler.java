/*
 * Completes a release command by putting the processor into state 4 and reporting result 1 to the
 * session.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;

final class ModeFourReleaseHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor p, Command cmd, Object d) {
        // The processor state changes before the callback, so anything run from onResponse already
        // sees state 4. It changes even when no session is found.
        p.state = 4;
        CameraSession session = p.findSession(cmd.param1);
        if (session != null) session.listener.onResponse(CameraEventType.NKL_RES_EXECUTE_RELEASE, 1, null);
        cmd.state = 0;
        return true;
    }
}
