/*
 * Sets connectRoute to 2, then posts message 65546 with an Integer 0 payload, sets the given state
 * to 9, and returns 0.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.os.Message;

final class StopServiceWithModeAction implements ResultHandler {
    StopServiceWithModeAction() {
    }

    public final int handle(LSBackgroundService lSBackgroundService, ServiceState serviceState, ServiceState serviceState2, Message message, Object obj) {
        lSBackgroundService.connectRoute = 2;
        lSBackgroundService.postToHandler(65546, 0, 0, Integer.valueOf(0));
        serviceState.state = 9;
        return 0;
    }
}
