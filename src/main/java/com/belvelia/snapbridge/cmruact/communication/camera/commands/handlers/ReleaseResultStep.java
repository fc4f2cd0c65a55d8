/*
 * Reports the outcome of a release from the camera's reply. The ResponsePacket in data gives a
 * response code, which ResultCodeUtils.mapResponseIndex maps to the status sent with
 * NKL_RES_EXECUTE_RELEASE. The step then sets command.state to 0 and returns true.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;

final class ReleaseResultStep implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object data) {
        CameraSession cameraSession = processor.findSession(command.param1);
        if (cameraSession != null) {
            // The cast to ResponsePacket happens only when a session is found. Without a session,
            // data is ignored and no ClassCastException can occur.
            cameraSession.listener.onResponse(CameraEventType.NKL_RES_EXECUTE_RELEASE, ResultCodeUtils.mapResponseIndex(((ResponsePacket) data).responseCode), null);
        }
        command.state = 0;
        return true;
    }
}
