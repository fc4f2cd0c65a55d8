/*
 * Handles responses of data type 16405 by copying the parsed CameraSettings payload into a new
 * settings DTO. It reports that DTO as a live-view image update with index 1 and also copies the
 * payload into the shared frameState. Whatever the type, LiveViewPoller.checkPoll then decides the
 * outcome; when it returns false, the command is reset to state 0 and intercept returns true.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.CameraSettings;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.SettingsPacket;

/**
 * Handler: forwards live-view data of type 16405 and continues polling.
 */
final class LiveViewFrameUpdate implements CommandInterceptor {

    @Override
    public final boolean intercept(CommandProcessor processor, Command cmd, Object result) {
        ResponsePacket pkt = (ResponsePacket) result;

        // The instance is unused; copyInfo and checkPoll are called statically.
        new LiveViewPoller();

        int dataType = pkt.dataType;
        if (16405 == dataType) {
            // Two classes named CameraSettings are involved: the parse one arrives in the payload,
            // and the imported dto one is built for sessions.
            com.belvelia.snapbridge.cmruact.communication.camera.parse.CameraSettings data = (com.belvelia.snapbridge.cmruact.communication.camera.parse.CameraSettings) pkt.payload;
            CameraSettings dto = new CameraSettings();
            // copyInfo runs twice on the same payload, with true for the outgoing DTO and false
            // for frameState.
            LiveViewPoller.copyInfo(dto, data, true);

            SettingsPacket settingsPacket = new SettingsPacket();
            settingsPacket.index = 1;
            settingsPacket.count = 0;
            settingsPacket.settings = dto;
            processor.notifySessions(CameraEventType.NKL_NOTIFY_UPDATE_LIVE_VIEW_IMAGE, settingsPacket);

            // frameState keeps the latest frame's data on the shared timers after sessions have
            // been notified.
            LiveViewPoller.copyInfo(processor.timers.frameState, data, false);
        }

        // Other data types skip the notification but still go through the polling check.
        boolean poll = !LiveViewPoller.checkPoll(processor, cmd);
        if (poll) {
            cmd.state = 0;
        }
        return poll;
    }
}
