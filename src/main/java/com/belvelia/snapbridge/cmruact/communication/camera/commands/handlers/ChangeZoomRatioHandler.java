/*
 * Completes a zoom ratio change by informing only the session found through the command's param1,
 * then ending the command.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;

// Reports NKL_RES_CHANGE_ZOOM_RATIO with 1 to the source session, if any, and finishes the command.
final class ChangeZoomRatioHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object arg) {
        CameraSession session = processor.findSession(command.param1);
        if (session != null) {
            // The value 1 is reported whatever the camera answered, since arg is never read here.
            session.listener.onResponse(CameraEventType.NKL_RES_CHANGE_ZOOM_RATIO, 1, null);
        }
        // State 0 is set even when no session was found, so the command always ends on this step.
        command.state = 0;
        return true;
    }
}
