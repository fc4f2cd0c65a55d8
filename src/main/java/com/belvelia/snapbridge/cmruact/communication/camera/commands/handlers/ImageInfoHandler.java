/*
 * Turns a live-view info reply into a notification and shared frame state, then lets
 * LiveViewStateHelper.checkFrameInterval decide whether the command continues. Only replies whose
 * dataType is 16405 are parsed. Their payload is copied twice by LiveViewPoller.copyInfo: once
 * with the raw image for sessions, and once without it into timers.frameState. Other replies go
 * straight to the frame-interval check.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.CameraSettings;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.SettingsPacket;
import com.belvelia.snapbridge.cmruact.communication.camera.records.CommandPayload;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;

final class ImageInfoHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(final CommandProcessor commandProcessor, final Command command, final Object o) {
        final ResponsePacket responsePacket = (ResponsePacket)o;
        new LiveViewStateHelper();
        if (16405 == responsePacket.dataType) {
            final com.belvelia.snapbridge.cmruact.communication.camera.parse.CameraSettings cameraSettings = (com.belvelia.snapbridge.cmruact.communication.camera.parse.CameraSettings)responsePacket.payload;
            final CameraSettings cameraSettings2 = new CameraSettings();
            LiveViewPoller.copyInfo(cameraSettings2, cameraSettings, true);
            // The packet wraps the full settings with index 1 and count 0.
            final SettingsPacket negotiatedSettings = new SettingsPacket();
            negotiatedSettings.index = 1;
            negotiatedSettings.count = 0;
            negotiatedSettings.settings = cameraSettings2;
            commandProcessor.notifySessions(CameraEventType.NKL_NOTIFY_UPDATE_LIVE_VIEW_IMAGE, negotiatedSettings);
            // This copy passes false, so its thumbnail is null and no image data is kept in the
            // shared state.
            LiveViewPoller.copyInfo(commandProcessor.timers.frameState, cameraSettings, false);
            // A command for code 40 is queued on the processor, not sent here. This happens when
            // the settings are not both locked and enabled, and isAvailable(40) returns 1.
            if ((!cameraSettings2.locked || !cameraSettings2.enabled) && 1 == commandProcessor.isAvailable(40)) {
                final Operation commandCode = commandProcessor.getCommandCode(40);
                commandProcessor.enqueue(new CommandPayload(0, 40, commandCode, null));
            }
        }
        // checkFrameInterval returns true when it started a further step; only otherwise does the
        // command end with state 0.
        final boolean finished = !LiveViewStateHelper.checkFrameInterval(commandProcessor, command);
        if (finished) {
            command.state = 0;
        }
        return finished;
    }
}
