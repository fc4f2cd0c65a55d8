/*
 * Maps the packet's responseCode through ResultCodeUtils.mapResponseIndex and passes the mapped
 * value as the outcome of a GET_SLOT_LIST response with a null payload to the session for
 * command.param1, then resets the command to state 0 and returns true.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;

final class NotifySlotListWithCode implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object param) {
        ResponsePacket packet = (ResponsePacket) param;
        int index = packet.responseCode;
        // Unlike NotifySlotListFiltered, no slot list is built; only the mapped code is reported.
        int outcome = ResultCodeUtils.mapResponseIndex(index);
        CameraSession session = processor.findSession(command.param1);
        if (session != null) {
            session.listener.onResponse(CameraEventType.NKL_RES_GET_SLOT_LIST, outcome, null);
        }
        command.state = 0;
        return true;
    }
}
