/*
 * Reports NKL_RES_CHECK_RELEASE_MODE with a fixed result of 2 to the session whose id is in
 * param1, then closes the command. The payload is never read.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;

final class NotifyReleaseMode implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command activeCommand, Object payload) {
        // When no session matches, the callback is skipped but the command still ends with state
        // 0.
        CameraSession session = processor.findSession(activeCommand.param1);
        if (session != null) {
            session.listener.onResponse(CameraEventType.NKL_RES_CHECK_RELEASE_MODE, 2, null);
        }
        activeCommand.state = 0;
        return true;
    }
}
