/*
 * Finishes a release. It looks up the session by param1, reports NKL_RES_EXECUTE_RELEASE with
 * status 2 to its listener, then sets command.state to 0 and returns true.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;

final class ReleaseFinishStep implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object data) {
        // The listener is only reached through a non-null session. Without one, the command is
        // still marked finished.
        CameraSession cameraSession = processor.findSession(command.param1);
        if (cameraSession != null) {
            cameraSession.listener.onResponse(CameraEventType.NKL_RES_EXECUTE_RELEASE, 2, null);
        }
        command.state = 0;
        return true;
    }
}
