/*
 * Passes the packet's count field straight through as a GET_NUM_OBJECT response with outcome 1 to
 * the session for command.param1, then resets the command to state 0 and returns true.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;

final class NotifyNumObjectWithCount implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object param) {
        ResponsePacket packet = (ResponsePacket) param;
        // The count is handed to the listener unchanged, with no range or null check here.
        Integer count = packet.count;
        CameraSession session2 = processor.findSession(command.param1);
        if (session2 != null) {
            session2.listener.onResponse(CameraEventType.NKL_RES_GET_NUM_OBJECT, 1, count);
        }
        command.state = 0;
        return true;
    }
}
