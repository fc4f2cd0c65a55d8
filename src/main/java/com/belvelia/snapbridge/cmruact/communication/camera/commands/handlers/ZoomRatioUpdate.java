/*
 * Finishes a zoom-ratio change by passing the mapped response code, as NKL_RES_CHANGE_ZOOM_RATIO,
 * to the listener of the session matched by cmd.param1, then setting state 0 and returning true.
 * The one exception is response 8197 while still in state 1, which instead reads property 53475
 * and moves to state 2.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;

// handle zoom ratio update and move to next state
final class ZoomRatioUpdate implements CommandInterceptor {

    @Override
    public final boolean intercept(CommandProcessor processor, Command cmd, Object result) {
        ResponsePacket pkt = (ResponsePacket) result;
        // on response 8197 in the first step, retry by reading property 53475
        if (8197 == pkt.responseCode && 1 == cmd.state) {
            int session = processor.connection.sendCommandWithData(4117, 53475, 0, 0, 0, null);
            cmd.result = 4117;
            cmd.progress = session;
            // Because the state becomes 2, a second 8197 reply does not retry again and is passed
            // on to the listener.
            cmd.state = 2;
            return false;
        }

        CameraSession session = processor.findSession(cmd.param1);
        // If no session matches param1, no listener is told, but the command still finishes.
        if (session != null) {
            session.listener.onResponse(CameraEventType.NKL_RES_CHANGE_ZOOM_RATIO, ResultCodeUtils.mapResponseIndex(
                    pkt.responseCode), null);
        }

        cmd.state = 0;

        return true;
    }
}
