/*
 * Dispatches on the response code of a live-view reply. Four codes lead to a fresh 37379 request
 * in state 11. Code 8217 arriving within five seconds of delayCmd.timeout restarts the periodic
 * timer instead. Any other code notifies sessions of a new live-view image and runs the
 * frame-interval checks, and only when those checks return false is the command reset to state 0
 * and true returned.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.DelayCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.SettingsPacket;

final class LiveViewWaitStep implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor p, Command cmd, Object arg) {
        ResponsePacket resp = (ResponsePacket) arg;
        boolean shouldStop = false;
        boolean requestImage = true;
        switch (resp.responseCode) {
            case 40962:
            case 40972:
            case 40974:
            case 41472:
                break;
            case 8217:
                // After five seconds, 8217 is handled like the four codes above and a new 37379
                // request is sent; TimestampStep stores timeout before it sends 37064.
                DelayCommand delayCmd = (DelayCommand) cmd;
                // Within 5 seconds of the request, retry later instead of requesting a new image
                if (5000 > System.currentTimeMillis() - delayCmd.timeout) {
                    p.timers.startPeriodic(p);
                    requestImage = false;
                }
                break;
            default:
                SettingsPacket notif = new SettingsPacket();
                // The notification carries only the mapped index; count is 0 and settings is null.
                notif.index = ResultCodeUtils.mapResponseIndex(resp.responseCode);
                notif.count = 0;
                notif.settings = null;
                p.notifySessions(CameraEventType.NKL_NOTIFY_UPDATE_LIVE_VIEW_IMAGE, notif);
                shouldStop = LiveViewStateHelper.checkFrameInterval(p, cmd) ? false : true;
                requestImage = false;
                break;
        }
        if (requestImage) {
            int deviceRes = p.connection.sendCommandWithData(37379, 0, 0, 0, 0, null);
            cmd.result = 37379;
            cmd.state = 11;
            cmd.progress = deviceRes;
        }
        if (shouldStop) {
            cmd.state = 0;
        }
        return shouldStop;
    }
}
