/*
 * Checks the live-view reply value. A value of 1 switches the processor to state 5 and reports
 * success; any other value sends operation 37057 and leaves the command at state 14 awaiting that
 * reply.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;

final class LiveViewStartHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor p, Command cmd, Object d) {
        // Starting at 1 means a null reply counts as success. With data, a read value of 0, for
        // example, sends the 37057 request instead.
        int val = 1;
        if (d != null) val = ResultCodeUtils.readDataValue((ResponsePacket) d);
        if (1 == val) {
            p.state = 5;
            CameraSession session = p.findSession(cmd.param1);
            if (session != null) session.listener.onResponse(CameraEventType.NKL_RES_START_LIVE_VIEW, 1, null);
            cmd.state = 0;
            return true;
        }
        int r = p.connection.sendCommandWithData(37057, 0, 0, 0, 0, null);
        cmd.result = 37057;
        cmd.progress = r;
        cmd.state = 14;
        return false;
    }
}
