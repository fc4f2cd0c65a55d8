/*
 * Closes a release. It reports NKL_RES_EXECUTE_RELEASE with status 2 to the session found by the
 * command's param1, resets command.state to 0 and returns true.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;

final class ReleaseDoneStep implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object data) {
        // A null lookup result only skips the listener call; the state reset and the true return
        // still happen.
        CameraSession cameraSession = processor.findSession(command.param1);
        if (cameraSession != null) {
            cameraSession.listener.onResponse(CameraEventType.NKL_RES_EXECUTE_RELEASE, 2, null);
        }
        command.state = 0;
        return true;
    }
}
