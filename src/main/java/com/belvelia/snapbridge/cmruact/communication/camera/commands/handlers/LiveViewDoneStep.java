/*
 * Ends a live-view start. It resets processor.timers, then reports NKL_RES_START_LIVE_VIEW with
 * status 2 to the listener of the session found by param1. Finally it sets command.state to 0 and
 * returns true.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;

final class LiveViewDoneStep implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object data) {
        // The reset comes before the session lookup, so it runs even when no session matches
        // param1.
        processor.timers.reset();
        CameraSession cameraSession = processor.findSession(command.param1);
        if (cameraSession != null) {
            cameraSession.listener.onResponse(CameraEventType.NKL_RES_START_LIVE_VIEW, 2, null);
        }
        command.state = 0;
        return true;
    }
}
