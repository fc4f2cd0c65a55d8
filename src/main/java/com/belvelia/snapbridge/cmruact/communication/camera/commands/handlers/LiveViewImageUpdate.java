/*
 * Reads a value from the response and reports a live-view image update carrying it as the count.
 * The index comes from the mapped response code when the value is 0 and is a fixed 101 otherwise.
 * LiveViewPoller.checkPoll then decides whether to finish: when it returns false, the state
 * becomes 0 and true is returned.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.SettingsPacket;

// handle liveview image and ack
final class LiveViewImageUpdate implements CommandInterceptor {

    @Override
    public final boolean intercept(CommandProcessor processor, Command cmd, Object result) {
        ResponsePacket pkt = (ResponsePacket) result;
        int data = ResultCodeUtils.readDataValue(pkt);
        SettingsPacket cs = new SettingsPacket();
        // E.g. a value of 3 gives index 101 and count 3, while 0 gives the mapped response code
        // and count 0.
        cs.index = data == 0 ? ResultCodeUtils.mapResponseIndex(
                pkt.responseCode) : 101;
        cs.count = data;
        cs.settings = null;

        processor.notifySessions(
                CameraEventType.NKL_NOTIFY_UPDATE_LIVE_VIEW_IMAGE, cs);

        new LiveViewPoller();
        boolean chain = !LiveViewPoller.checkPoll(processor, cmd);
        if (chain) {

            cmd.state = 0;

        }
        return chain;
    }
}
