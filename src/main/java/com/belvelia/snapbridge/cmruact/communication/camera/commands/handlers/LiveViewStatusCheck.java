/*
 * Stores the response value as the heartbeat value. On every tenth poll count it starts a fresh
 * status query: it clears count and total, then reads property 53576 via operation 4117 when code
 * -11960 is allowed, or sets count to 65535 and runs the property handler. On other counts, or
 * when that handler returns true, it sends a snapshot of the heartbeat fields as
 * NKL_NOTIFY_LIVE_VIEW_STATUS, resets to state 0 and returns true.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.HeartbeatState;

// check live view state and advance polling
final class LiveViewStatusCheck implements CommandInterceptor {

    @Override
    public final boolean intercept(CommandProcessor processor, Command cmd, Object result) {
        int session;
        int state;
        // With no response the heartbeat value keeps what it held before.
        if (result != null) {
            ResponsePacket pkt = (ResponsePacket) result;
            int data = ResultCodeUtils.readDataValue(pkt);
            processor.timers.heartbeat.value = data;
        }

        boolean skip = false;
        new LiveViewPoller();
        // The counter is advanced once per frame request (LiveViewStartStep). Any multiple of 10,
        // including 0, takes
        // the re-query branch.
        int poll = processor.timers.count;
        // A count of 23 leaves remainder 3 and goes straight to the status report below.
        switch (poll % 10) {
            case 0:
                // Every 10 times, query the camera again.
                processor.timers.heartbeat.count = 0;
                // Both are cleared so a new round of readings, including totals added up by
                // AccumulateRatio, starts from zero.
                processor.timers.heartbeat.total = 0;
                skip = true;
                if (ResultCodeUtils.isInAllowedList(processor.timers, (short) -11960)) {
                    session = processor.connection.sendCommandWithData(4117, 53576, 0, 0, 0, null);
                    cmd.result = 4117;
                    cmd.progress = session;
                    cmd.state = 16;
                } else {
                    // Without the 53576 read, count gets the fixed value 65535.
                    processor.timers.heartbeat.count = 65535;
                    cmd.result = 4117;
                    cmd.state = 16;
                    // skip follows the handler: true from it leads to the status report below,
                    // false makes the method return false.
                    skip = !ResultCodeUtils.runPropertyHandler(processor, cmd);
                }
                break;
            default:
                break;
        }

        if (!skip) {
            // Sessions receive a fresh copy of the five heartbeat fields, not the shared heartbeat
            // object.
            HeartbeatState state2 = new HeartbeatState();
            state2.mode = processor.timers.heartbeat.mode;
            state2.area = processor.timers.heartbeat.area;
            state2.value = processor.timers.heartbeat.value;
            state2.count = processor.timers.heartbeat.count;
            state2.total = processor.timers.heartbeat.total;
            processor.notifySessions(CameraEventType.NKL_NOTIFY_LIVE_VIEW_STATUS, state2);

            state = 0;
            cmd.state = state;

            return true;
        }

        // Reached only after a request was sent or the handler returned false; the command keeps
        // state 16.
        return false;
    }
}
