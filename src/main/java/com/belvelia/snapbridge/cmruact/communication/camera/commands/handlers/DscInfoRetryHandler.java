/*
 * Decides whether an info-request reply ends the command or triggers one follow-up request, and
 * reports through the session listener when it ends.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;

// On response 8202 in state 2, clears the value and requests property 53504 (state 3); otherwise reports the result
final class DscInfoRetryHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor p, Command cmd, Object d) {
        com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket rp = (com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket) d;
        // Both conditions must hold. Because the follow-up moves the command to state 3, a second
        // 8202 reply takes the reporting path, so the follow-up is sent at most once from state 2.
        if (8202 == rp.responseCode && 2 == cmd.state) {
            ((com.belvelia.snapbridge.cmruact.communication.camera.commands.IndexedListCommand) cmd).info.primaryValue = 0;
            int r = p.connection.sendCommandWithData(4117, 53504, 0, 0, 0, null);
            cmd.result = 4117;
            cmd.progress = r;
            cmd.state = 3;
            return false;
        }
        // Here the response code, including 8202 when the command is not in state 2, is mapped by
        // ResultCodeUtils.mapResponseIndex and reported with no data, ending the command.
        CameraSession session = p.findSession(cmd.param1);
        if (session != null) session.listener.onResponse(CameraEventType.NKL_RES_GET_DSC_INFO, ResultCodeUtils.mapResponseIndex(rp.responseCode), null);
        cmd.state = 0;
        return true;
    }
}
