/*
 * Handles a reply to an image request. Response code 40971 makes it send 37377 and wait in step 9.
 * Any other code raises the live-view update notification and hands the decision to
 * LiveViewStateHelper.checkFrameInterval.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.SettingsPacket;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;

final class ImageRemovalHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(final CommandProcessor commandProcessor, final Command command, final Object o) {
        boolean finished;
        final ResponsePacket responsePacket = (ResponsePacket)o;
        if (40971 == responsePacket.responseCode) {
            final int requestId = commandProcessor.connection.sendCommandWithData(37377, 0, 0, 0, 0, null);
            command.result = 37377;
            command.progress = requestId;
            command.state = 9;
            // False keeps the command pending for the reply to 37377.
            finished = false;
        }
        else {
            final SettingsPacket negotiatedSettings = new SettingsPacket();
            negotiatedSettings.index = ResultCodeUtils.mapResponseIndex(responsePacket.responseCode);
            negotiatedSettings.count = 0;
            negotiatedSettings.settings = null;
            commandProcessor.notifySessions(CameraEventType.NKL_NOTIFY_UPDATE_LIVE_VIEW_IMAGE, null);
            new LiveViewStateHelper();
            // The command finishes with state 0 only when checkFrameInterval starts no further
            // step.
            finished = !LiveViewStateHelper.checkFrameInterval(commandProcessor, command);
        }
        if (finished) {
            command.state = 0;
        }
        return finished;
    }
}
