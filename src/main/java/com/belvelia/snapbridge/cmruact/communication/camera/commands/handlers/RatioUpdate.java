/*
 * Overwrites the heartbeat total with the free-space value of a ProfileInfo payload, or with 0
 * when the response or payload is missing. It then sends operation 4101 with parameter 131073 and
 * moves the command to state 18, returning false.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.parse.ProfileInfo;

// store the payload value as total and send operation 4101
final class RatioUpdate implements CommandInterceptor {

    @Override
    public final boolean intercept(CommandProcessor processor, Command cmd, Object result) {
        if (result != null) {
            ResponsePacket pkt = (ResponsePacket) result;
            ProfileInfo info = (ProfileInfo) pkt.payload;
            if (info != null) {
                // Unlike AccumulateRatio, the old total is replaced: a total of 40 with 12 free
                // images becomes 12, not 52.
                processor.timers.heartbeat.total = info.freeSpaceInImages;
            } else {
                processor.timers.heartbeat.total = 0;
            }
        } else {
            processor.timers.heartbeat.total = 0;
        }

        // The parameter is fixed here, whereas FlagBasedLiveViewCommand and LiveViewFlagUpdate
        // pick 65537 or 131073.
        int session = processor.connection.sendCommandWithData(4101, 131073, 0, 0, 0, null);

        // Send command
        cmd.result = 4101;
        cmd.progress = session;
        cmd.state = 18;

        return false;
    }
}
