/*
 * Reports GET_THUMBNAIL with outcome 2 and no image data to the session matching command.param1,
 * then resets command.state to 0 and returns true.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;

final class NotifyThumbnailEmptyResult implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object param) {
        CameraSession session2 = processor.findSession(command.param1);
        // If findSession returns null the listener is not called, but the reset and the true
        // return still happen.
        if (session2 != null) {
            session2.listener.onResponse(CameraEventType.NKL_RES_GET_THUMBNAIL, 2, null);
        }
        command.state = 0;
        return true;
    }
}
