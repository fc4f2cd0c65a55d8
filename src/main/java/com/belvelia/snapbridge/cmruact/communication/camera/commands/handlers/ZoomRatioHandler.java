/*
 * Handles the zoom-ratio reply. Response 8217 is a reason to keep waiting for up to five seconds
 * from the command's requestTime; any other code is final and is mapped and reported at once.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;

final class ZoomRatioHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor p, Command cmd, Object data) {
        com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket rp = (com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket) data;
        if (rp.responseCode != 8217) {
            CameraSession session = p.findSession(cmd.param1);
            if (session != null) session.listener.onResponse(CameraEventType.NKL_RES_CHANGE_ZOOM_RATIO, ResultCodeUtils.mapResponseIndex(rp.responseCode), null);
            cmd.state = 0;
            return true;
        }
        // Elapsed time is now minus ParamStepState.requestTime, and the cast requires that command
        // type. With a request sent 5200 ms ago the wait is over and 8217 itself is reported,
        // while at 1200 ms the else branch runs.
        if (5000L <= System.currentTimeMillis() - ((com.belvelia.snapbridge.cmruact.communication.camera.commands.ParamStepState) cmd).requestTime) {
            CameraSession session = p.findSession(cmd.param1);
            if (session != null) session.listener.onResponse(CameraEventType.NKL_RES_CHANGE_ZOOM_RATIO, ResultCodeUtils.mapResponseIndex(rp.responseCode), null);
            cmd.state = 0;
            return true;
        }
        else {
            // Waiting leaves cmd.state unchanged and starts the processor's periodic timer,
            // returning false so the command stays open at this step.
            p.timers.startPeriodic(p);
            return false;
        }
    }
}
