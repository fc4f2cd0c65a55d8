/*
 * Posts message 65546 with arguments 0 and 0 and an Integer 0, sets the given state to 9, and
 * returns 0.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.os.Message;

final class StopServiceAction implements ResultHandler {
    StopServiceAction() {
    }

    public final int handle(LSBackgroundService lSBackgroundService, ServiceState serviceState, ServiceState serviceState2, Message message, Object obj) {
        lSBackgroundService.postToHandler(65546, 0, 0, Integer.valueOf(0));
        serviceState.state = 9;
        return 0;
    }
}
