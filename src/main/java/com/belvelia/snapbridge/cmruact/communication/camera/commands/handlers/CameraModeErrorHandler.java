/*
 * Reports NKL_RES_CHANGE_CAMERA_MODE with status 1, rather than the 2 of the ack and complete
 * handlers, to the session found through param1, then sets the command to state 0 and returns
 * true.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;

final class CameraModeErrorHandler
        implements CommandInterceptor {

    @Override
    public boolean intercept(CommandProcessor processor, Command command, Object arg) {
        CameraSession record = processor.findSession(command.param1);
        if (record != null) {
            record.listener.onResponse(CameraEventType.NKL_RES_CHANGE_CAMERA_MODE,
                    1, null);
        }
        // State 0 and a true return follow on both paths, whether or not a session was found.
        command.state = 0;
        return true;
    }
}
