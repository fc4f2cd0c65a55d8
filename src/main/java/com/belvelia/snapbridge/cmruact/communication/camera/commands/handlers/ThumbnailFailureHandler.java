/*
 * Reports a failed get-thumbnail with code 2 and no payload, the counterpart of the code-1
 * DataPacket report in ThumbnailDataHandler. It then sets state 0.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;

final class ThumbnailFailureHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor commandProcessor, Command command, Object object) {
        // Without a session for param1, only the report is skipped.
        CameraSession session = commandProcessor.findSession(command.param1);
        if (session != null) {
            session.listener.onResponse(CameraEventType.NKL_RES_GET_THUMBNAIL, 2, null);
        }
        command.state = 0;
        return true;
    }
}
