/*
 * Reports a live-view image update whose index comes from mapping the response code and which
 * carries no count or settings. It then asks LiveViewPoller.checkPoll whether to keep polling.
 * When checkPoll returns false, the command goes to state 0 and intercept returns true.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.SettingsPacket;

// handle image update and reschedule poll
final class ImageUpdate implements CommandInterceptor {

    @Override
    public final boolean intercept(CommandProcessor processor, Command cmd, Object result) {
        SettingsPacket cs = new SettingsPacket();
        // result is cast and read without a null check, so this handler needs a response packet.
        cs.index = ResultCodeUtils.mapResponseIndex(((ResponsePacket) result).responseCode);
        cs.count = 0;
        cs.settings = null;

        processor.notifySessions(
                CameraEventType.NKL_NOTIFY_UPDATE_LIVE_VIEW_IMAGE, cs);
        new LiveViewPoller();
        boolean poll = !LiveViewPoller.checkPoll(processor, cmd);
        if (poll) {

            cmd.state = 0;

        }
        return poll;
    }
}
