/*
 * Counts the Integer elements in a response packet's payload and reports that count with outcome 1
 * as a GET_NUM_OBJECT response to the session for command.param1, then resets the command to state
 * 0 and returns true.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;

import java.util.ArrayList;
import java.util.List;

final class NotifyNumObjectIntegerCount implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object param) {
        ResponsePacket packet = (ResponsePacket) param;
        ArrayList<Integer> ids = new ArrayList<>();
        // A null or non-list payload leaves ids empty, so the reported count is 0 rather than an
        // error.
        if (packet.payload instanceof List) {
            ArrayList items = (ArrayList) packet.payload;
            Object[] array = items.toArray();
            for (Object obj : array) {
                // Non-Integer elements are skipped and not counted; for example a payload [5, "x",
                // 7] gives a count of 2.
                if (obj instanceof Integer) {
                    int id = (Integer) obj;
                    ids.add(id);
                }
            }
        }
        int count = ids.size();
        CameraSession session4 = processor.findSession(command.param1);
        if (session4 != null) {
            session4.listener.onResponse(CameraEventType.NKL_RES_GET_NUM_OBJECT, 1, count);
        }
        command.state = 0;
        return true;
    }
}
