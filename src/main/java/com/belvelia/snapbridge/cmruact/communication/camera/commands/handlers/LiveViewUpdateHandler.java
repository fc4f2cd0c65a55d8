/*
 * Reports a live-view update to sessions with an index mapped from the response code and no
 * settings. It then lets LiveViewStateHelper.checkFrameInterval decide whether the command
 * continues.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.SettingsPacket;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;

final class LiveViewUpdateHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(final CommandProcessor commandProcessor, final Command command, final Object o) {
        final SettingsPacket negotiatedSettings = new SettingsPacket();
        // Only the index carries information here, with count 0 and null settings.
        // ImageInfoHandler, by contrast, sends full settings with index 1.
        negotiatedSettings.index = ResultCodeUtils.mapResponseIndex(((ResponsePacket)o).responseCode);
        negotiatedSettings.count = 0;
        negotiatedSettings.settings = null;
        commandProcessor.notifySessions(CameraEventType.NKL_NOTIFY_UPDATE_LIVE_VIEW_IMAGE, negotiatedSettings);
        new LiveViewStateHelper();
        // The command finishes with state 0 only when checkFrameInterval started no further step.
        final boolean finished = !LiveViewStateHelper.checkFrameInterval(commandProcessor, command);
        if (finished) {
            command.state = 0;
        }
        return finished;
    }
}
