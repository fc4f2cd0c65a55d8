/*
 * Ends an AF-mode change. It looks up the session named by the command's param1 and reports
 * NKL_RES_CHANGE_AF_MODE with status 2 to that session's listener. It then sets command.state to 0
 * and returns true.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;

final class AfModeDoneStep implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object data) {
        // If findSession returns null, the listener call is skipped, but the command is still
        // finished the same way.
        CameraSession cameraSession = processor.findSession(command.param1);
        if (cameraSession != null) {
            cameraSession.listener.onResponse(CameraEventType.NKL_RES_CHANGE_AF_MODE, 2, null);
        }
        command.state = 0;
        return true;
    }
}
