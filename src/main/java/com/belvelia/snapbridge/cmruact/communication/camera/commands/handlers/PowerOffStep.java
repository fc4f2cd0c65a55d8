/*
 * Notifies sessions of a live-view power-off when the packet's data value is anything but 1. It
 * then sends 4117 with 20487 into state 5, the same request as the five-frame check, and returns
 * true.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;

final class PowerOffStep implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor p, Command cmd, Object arg) {
        // A null arg skips the notification but the request is still sent.
        if (arg != null && ResultCodeUtils.readDataValue((ResponsePacket) arg) != 1) {
            p.notifySessions(CameraEventType.NKL_NOTIFY_LIVE_VIEW_POWER_OFF, null);
        }
        int deviceRes = p.connection.sendCommandWithData(4117, 20487, 0, 0, 0, null);
        cmd.result = 4117;
        cmd.state = 5;
        cmd.progress = deviceRes;
        return true;
    }
}
