/*
 * Handles the data reply to an open-session request. It moves the processor to state 1, reads a
 * value from the response packet and passes that value to the listener of the session named by
 * param1. It then sets the command's state to 0 so it counts as done.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;

/** Reports the open-session result read from the response data and finishes the command. */
final class OpenSessionDataHandler implements CommandInterceptor {
    @Override
    public boolean intercept(CommandProcessor q, Command c, Object data) {
        // The processor state changes even when no session is found for param1.
        q.state = 1;
        CameraSession session = q.findSession(c.param1);
        if (null != session) {
            // The cast requires data to be a ResponsePacket, and the packet is read only when a
            // matching session exists.
            int value = ResultCodeUtils.readDataValue((ResponsePacket) data);
            session.listener.onResponse(CameraEventType.NKL_RES_OPEN_SESSION, value, null);
        }
        c.state = 0;
        return true;
    }
}
