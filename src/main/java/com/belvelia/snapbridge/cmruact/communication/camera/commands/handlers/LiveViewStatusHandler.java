/*
 * Refreshes the free-space figure in the shared heartbeat state from a status reply and publishes
 * a snapshot of that state to sessions. It always finishes the command at once.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.HeartbeatState;
import com.belvelia.snapbridge.cmruact.communication.camera.parse.ProfileInfo;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;

final class LiveViewStatusHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(final CommandProcessor commandProcessor, final Command command, final Object o) {
        // frameCount falls back to 0 when either the packet or its payload is null, so an earlier
        // count is not carried over.
        if (o != null) {
            final ProfileInfo profileInfo = (ProfileInfo)((ResponsePacket)o).payload;
            if (profileInfo != null) {
                commandProcessor.timers.heartbeat.frameCount = profileInfo.freeSpaceInImages;
            }
            else {
                commandProcessor.timers.heartbeat.frameCount = 0;
            }
        }
        else {
            commandProcessor.timers.heartbeat.frameCount = 0;
        }
        // A new HeartbeatState is filled field by field, so the object sent to sessions is a
        // different object from timers.heartbeat.
        final HeartbeatState heartbeatState = new HeartbeatState();
        heartbeatState.state = commandProcessor.timers.heartbeat.state;
        heartbeatState.mode = commandProcessor.timers.heartbeat.mode;
        heartbeatState.level = commandProcessor.timers.heartbeat.level;
        heartbeatState.frameCount = commandProcessor.timers.heartbeat.frameCount;
        heartbeatState.flags = commandProcessor.timers.heartbeat.flags;
        commandProcessor.notifySessions(CameraEventType.NKL_NOTIFY_LIVE_VIEW_STATUS, heartbeatState);
        // No request is sent, so the command goes idle with state 0 and true reports it finished.
        command.state = 0;
        return true;
    }
}
