/*
 * Starts live view after resolving a mode: it takes the mode from the response packet when d is
 * present and stores it on the SizedCommand. It then either sends command 4117, defers to
 * ResultCodeUtils.runPropertyHandler, or reports start-live-view result 103.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.SizedCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;

final class StartLiveViewHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor p, Command c, Object d) {
        // c must be a SizedCommand, or the cast throws ClassCastException.
        SizedCommand c2 = (SizedCommand)c;
        // A null d keeps the stored mode. Otherwise the packet's data value passes through
        // readDataValue and then mapFlagCode.
        int t = null == d ? c2.mode : ResultCodeUtils.mapFlagCode(ResultCodeUtils.readDataValue((ResponsePacket)d));
        c2.mode = t;

        // Proceeds if length is not -1 or the mode is 1. For example, length -1 with mode 1
        // proceeds, while length -1 with mode 0 falls through to the 103 report.
        if (-1 != c2.length || 1 == t) {
            if (ResultCodeUtils.isInAllowedList(p.timers,
                (short) -12063)) {
                int r = p.connection.sendCommandWithData(4117, 53473, 0, 0, 0, null);
                c.result = 4117;
                c.progress = r;
                c.state = 6;
                return false;
            } else {
                c.result = 4117;
                c.state = 6;
                // c.progress is not set here, and the return value comes from runPropertyHandler.
                return ResultCodeUtils.runPropertyHandler(p, c);
            }
        } else {
            CameraSession s = p.findSession(c.param1);
            if (null != s) {
                s.listener.onResponse(CameraEventType.NKL_RES_START_LIVE_VIEW, 103, null);
            }
            // This branch returns true without changing c.state.
            return true;
        }
    }
}
