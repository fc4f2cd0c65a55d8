/*
 * Reports NKL_RES_CHANGE_CAMERA_MODE with fixed status 2 to the matching session's listener and
 * finishes the command with state 0 and a true return, whatever arg holds.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;

final class CameraModeCompleteHandler
        implements CommandInterceptor {

    @Override
    public boolean intercept(CommandProcessor processor, Command command, Object arg) {
        CameraSession record = processor.findSession(command.param1);
        // The listener is reached through the session record, so a missing session suppresses the
        // report without blocking the reset.
        if (record != null) {
            record.listener.onResponse(CameraEventType.NKL_RES_CHANGE_CAMERA_MODE,
                    2, null);
        }
        command.state = 0;
        return true;
    }
}
