/*
 * Ends a release command as failed by reporting result 2 with no data to the session matching
 * cmd.param1.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;

final class ReleaseHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor p, Command cmd, Object d) {
        CameraSession session = p.findSession(cmd.param1);
        // A missing session only skips the callback; the command is still marked finished with
        // state 0 and true is returned.
        if (session != null) session.listener.onResponse(CameraEventType.NKL_RES_EXECUTE_RELEASE, 2, null);
        cmd.state = 0;
        return true;
    }
}
