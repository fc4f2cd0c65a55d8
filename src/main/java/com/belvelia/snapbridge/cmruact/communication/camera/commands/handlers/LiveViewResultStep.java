/*
 * Reports the outcome of a live-view start from the camera's reply. The ResponsePacket passed as
 * data supplies a response code, and ResultCodeUtils.mapResponseIndex turns it into the status
 * sent with NKL_RES_START_LIVE_VIEW. The command is then marked done with state 0 and a true
 * return.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;

final class LiveViewResultStep implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object data) {
        CameraSession cameraSession = processor.findSession(command.param1);
        if (cameraSession != null) {
            // data is cast to ResponsePacket only inside this branch. When no session matches
            // param1, data is never read and no cast can fail.
            cameraSession.listener.onResponse(CameraEventType.NKL_RES_START_LIVE_VIEW, ResultCodeUtils.mapResponseIndex(((ResponsePacket) data).responseCode), null);
        }
        command.state = 0;
        return true;
    }
}
