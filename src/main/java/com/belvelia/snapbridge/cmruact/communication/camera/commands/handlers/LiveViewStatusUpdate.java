/*
 * Sets the heartbeat count from the free-space value of a ProfileInfo payload, or to 0 when the
 * response or payload is missing. It then reports a copy of all five heartbeat fields as
 * NKL_NOTIFY_LIVE_VIEW_STATUS. It always finishes the command, with state 0 and a return of true.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.HeartbeatState;
import com.belvelia.snapbridge.cmruact.communication.camera.parse.ProfileInfo;

// update live-view status and notify sessions
final class LiveViewStatusUpdate implements CommandInterceptor {

    @Override
    public final boolean intercept(CommandProcessor processor, Command cmd, Object result) {
        if (result != null) {
            ResponsePacket pkt = (ResponsePacket) result;
            ProfileInfo info = (ProfileInfo) pkt.payload;
            if (info != null) {
                // Unlike AccumulateRatio, this overwrites rather than adds; e.g. 25 free images
                // makes count 25 whatever it held before.
                processor.timers.heartbeat.count = info.freeSpaceInImages;
            } else {
                processor.timers.heartbeat.count = 0;
            }
        } else {
            processor.timers.heartbeat.count = 0;
        }

        // The snapshot gathers values set by other handlers: mode from ExposureValueUpdate, area
        // from ApertureUpdate or ExposureValueUpdate, value from LiveViewStatusCheck or
        // ApertureUpdate, and total from AccumulateRatio or RatioUpdate.
        HeartbeatState state = new HeartbeatState();
        state.mode = processor.timers.heartbeat.mode;
        state.area = processor.timers.heartbeat.area;
        state.value = processor.timers.heartbeat.value;
        state.count = processor.timers.heartbeat.count;
        state.total = processor.timers.heartbeat.total;

        processor.notifySessions(CameraEventType.NKL_NOTIFY_LIVE_VIEW_STATUS, state);

        cmd.state = 0;

        return true;
    }
}
