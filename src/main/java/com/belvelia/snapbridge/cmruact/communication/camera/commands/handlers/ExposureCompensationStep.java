/*
 * Stores freeSpaceInImages from the ProfileInfo payload in heartbeat.count, then sends 4101 with
 * 131073. It leaves the command in state 18 with the send result in progress and returns false.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.parse.ProfileInfo;

final class ExposureCompensationStep implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor p, Command cmd, Object arg) {
        ProfileInfo info;
        // A null arg or a null payload sets count to 0, unlike AccumulateStep, which keeps the old
        // count; the assignment inside the condition runs only when arg is not null.
        if (arg == null || (info = (ProfileInfo) ((ResponsePacket) arg).payload) == null) {
            p.timers.heartbeat.count = 0;
        } else {
            p.timers.heartbeat.count = info.freeSpaceInImages;
        }
        int deviceRes = p.connection.sendCommandWithData(4101, 131073, 0, 0, 0, null);
        cmd.result = 4101;
        cmd.state = 18;
        cmd.progress = deviceRes;
        return false;
    }
}
