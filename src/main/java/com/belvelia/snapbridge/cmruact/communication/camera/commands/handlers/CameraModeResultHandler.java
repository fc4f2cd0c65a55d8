/*
 * Passes the number read from the ResponsePacket in arg straight to the session listener as the
 * NKL_RES_CHANGE_CAMERA_MODE status, then sets the command to state 0 and returns true.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;

final class CameraModeResultHandler
        implements CommandInterceptor {

    @Override
    public boolean intercept(CommandProcessor processor, Command command, Object arg) {
        CameraSession record = processor.findSession(command.param1);
        if (record != null) {
            ResponsePacket packet = (ResponsePacket) arg;
            // ResultCodeUtils.readDataValue supplies the status, so the listener may receive
            // values other than the 1 and 2 the fixed-status handlers send. The packet is only
            // cast when a session exists.
            int d = ResultCodeUtils.readDataValue(packet);
            record.listener.onResponse(CameraEventType.NKL_RES_CHANGE_CAMERA_MODE,
                    d, null);
        }
        command.state = 0;
        return true;
    }
}
