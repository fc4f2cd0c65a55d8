/*
 * Stores the packet's data value in heartbeat.index, then either asks the camera for fresh status
 * values or reports the current ones. Reporting copies the five heartbeat fields into a new
 * HeartbeatState, notifies sessions with it, sets state 0 and returns true. A pending request
 * returns false.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.HeartbeatState;

final class StatusNotifyStep implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor p, Command cmd, Object arg) {
        if (arg != null) {
            p.timers.heartbeat.index = ResultCodeUtils.readDataValue((ResponsePacket) arg);
        }
        boolean handled;
        // Every 10th frame the status values are refreshed from the camera first
        if (p.timers.count % 10 == 0) {
            // flag and count are cleared before the refresh. With -11960 allowed, 53576 is sent
            // and state 16 awaits the reply; otherwise flag becomes 65535 and the state-16 handler
            // runs directly.
            p.timers.heartbeat.flag = 0;
            p.timers.heartbeat.count = 0;
            if (ResultCodeUtils.isInAllowedList(p.timers, (short) -11960)) {
                int deviceRes = p.connection.sendCommandWithData(4117, 53576, 0, 0, 0, null);
                cmd.result = 4117;
                cmd.state = 16;
                cmd.progress = deviceRes;
                handled = true;
            } else {
                p.timers.heartbeat.flag = 65535;
                cmd.result = 4117;
                cmd.state = 16;
                // If the direct handler returns true, the status is reported at once with the
                // values just set.
                handled = !ResultCodeUtils.runPropertyHandler(p, cmd);
            }
        } else {
            handled = false;
        }
        if (!handled) {
            // A copy is sent so that listeners do not see later changes to the shared heartbeat
            // object.
            HeartbeatState copy = new HeartbeatState();
            HeartbeatState current = p.timers.heartbeat;
            copy.mode = current.mode;
            copy.slot = current.slot;
            copy.index = current.index;
            copy.flag = current.flag;
            copy.count = current.count;
            p.notifySessions(CameraEventType.NKL_NOTIFY_LIVE_VIEW_STATUS, copy);
            cmd.state = 0;
        }
        return !handled;
    }
}
