/*
 * Finishes a live-view start by setting the processor's own state to 5 and reporting
 * NKL_RES_START_LIVE_VIEW with status 1 to the session found by param1. It then sets command.state
 * to 0 and returns true.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;

final class LiveViewModeStep implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object data) {
        // processor.state is assigned before the lookup, so it changes even without a matching
        // session. Unlike LiveViewDoneStep, this step leaves the timers alone.
        processor.state = 5;
        CameraSession cameraSession = processor.findSession(command.param1);
        if (cameraSession != null) {
            cameraSession.listener.onResponse(CameraEventType.NKL_RES_START_LIVE_VIEW, 1, null);
        }
        command.state = 0;
        return true;
    }
}
