package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.HeartbeatState;
import com.belvelia.snapbridge.cmruact.communication.camera.parse.ProfileInfo;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;

/**
 * Updates the stored frame count and publishes a snapshot of the live view status.
 */
final class LiveViewStatusHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(final CommandProcessor commandProcessor, final Command command, final Object o) {
        // A null response, or a response with null data, resets frameCount to 0.
        if (o != null) {
            final ProfileInfo profileInfo = (ProfileInfo)((ResponsePacket)o).data;
            if (profileInfo != null) {
                commandProcessor.timers.liveViewStatus.frameCount = profileInfo.frameCount;
            }
            else {
                commandProcessor.timers.liveViewStatus.frameCount = 0;
            }
        }
        else {
            commandProcessor.timers.liveViewStatus.frameCount = 0;
        }
        // The snapshot is built after frameCount is set, so it carries the new count. It is a
        // separate object from timers.liveViewStatus.
        final HeartbeatState heartbeatState = new HeartbeatState();
        heartbeatState.state = commandProcessor.timers.liveViewStatus.state;
        heartbeatState.mode = commandProcessor.timers.liveViewStatus.mode;
        heartbeatState.level = commandProcessor.timers.liveViewStatus.level;
        heartbeatState.frameCount = commandProcessor.timers.liveViewStatus.frameCount;
        heartbeatState.flags = commandProcessor.timers.liveViewStatus.flags;
        commandProcessor.notifySessions(CameraEventType.NKL_NOTIFY_LIVE_VIEW_STATUS, heartbeatState);
        command.state = 0;
        return true;
    }
}
