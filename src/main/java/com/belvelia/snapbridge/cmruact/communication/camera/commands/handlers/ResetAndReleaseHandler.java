/*
 * Ends a release command as failed: the processor's timers are reset, then result 2 is reported
 * with no data.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;

final class ResetAndReleaseHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor p, Command cmd, Object d) {
        // The reset comes first and runs even when no session matches param1, so the timers are
        // cleared whether or not anyone is notified.
        p.timers.reset();
        CameraSession session = p.findSession(cmd.param1);
        if (session != null) session.listener.onResponse(CameraEventType.NKL_RES_EXECUTE_RELEASE, 2, null);
        cmd.state = 0;
        return true;
    }
}
