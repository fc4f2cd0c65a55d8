/*
 * Reads a value from the response and reports NKL_NOTIFY_LIVE_VIEW_POWER_OFF, with no data,
 * whenever that value is not 1. Whether or not a response came, it then reads property 20487
 * through operation 4117 and moves the command to state 5, returning true.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;

// notify live view power-off unless the value is 1, then read property 20487
final class PowerOffCheck implements CommandInterceptor {

    @Override
    public final boolean intercept(CommandProcessor processor, Command cmd, Object result) {
        // A missing response sends no notification, only the property read below.
        if (result != null) {
            ResponsePacket pkt = (ResponsePacket) result;
            int data = ResultCodeUtils.readDataValue(pkt);
            // E.g. 0 or 2 trigger the notification; only 1 suppresses it.
            if (data != 1) {
                CameraEventType event = CameraEventType.NKL_NOTIFY_LIVE_VIEW_POWER_OFF;
                processor.notifySessions(event, null);
            }
        }

        int session = processor.connection.sendCommandWithData(4117, 20487, 0, 0, 0, null);
        cmd.result = 4117;
        cmd.progress = session;
        cmd.state = 5;
        return true;
    }
}
