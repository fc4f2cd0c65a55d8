/*
 * Ignores its inputs, posts message 262150 with an Integer 0 payload, and returns 0.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.os.Message;

final class ResetStateHandler implements ResultHandler {
    ResetStateHandler() {
    }

    @Override
    public final int handle(LSBackgroundService bgSvc, ServiceState state, ServiceState next, Message msg, Object attached) {
        bgSvc.postToHandler(262150, 0, 0, Integer.valueOf(0));
        return 0;
    }
}
