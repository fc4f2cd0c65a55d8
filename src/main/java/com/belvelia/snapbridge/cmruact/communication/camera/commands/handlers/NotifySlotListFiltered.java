/*
 * Picks the values 65537 and 131073 out of an ArrayList payload and reports them, in payload
 * order, as a GET_SLOT_LIST response with outcome 1 to the session for command.param1. Any other
 * value or non-Integer element is dropped. The command is reset to state 0 and true is returned
 * whatever the payload holds.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;

import java.util.ArrayList;

final class NotifySlotListFiltered implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object param) {
        ResponsePacket packet = (ResponsePacket) param;
        ArrayList<Integer> slots = new ArrayList<>();
        // A payload that is not an ArrayList, including null, sends no response at all, not even
        // an empty list.
        if (packet.payload instanceof ArrayList) {
            ArrayList items = (ArrayList) packet.payload;
            Object[] array = items.toArray();
            for (Object obj : array) {
                if (obj instanceof Integer) {
                    int id = (Integer) obj;
                    boolean svr1 = 65537 == id;
                    if (svr1) {
                        // Duplicates are kept: a payload [65537, 3, 65537] yields [65537, 65537].
                        slots.add(65537);
                    }
                    boolean svr2 = 131073 == id;
                    if (svr2) {
                        slots.add(131073);
                    }
                }
            }
            CameraSession session3 = processor.findSession(command.param1);
            if (session3 != null) {
                session3.listener.onResponse(CameraEventType.NKL_RES_GET_SLOT_LIST, 1, slots);
            }
        }
        command.state = 0;
        return true;
    }
}
