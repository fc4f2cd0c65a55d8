/*
 * Passes the current state to reqPtpConnectRoute on the service and returns 0, ignoring the
 * message and attached object.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.os.Message;

final class StartHandler implements ResultHandler {
    StartHandler() {
    }

    @Override
    public final int handle(LSBackgroundService bgSvc, ServiceState state, ServiceState next, Message msg, Object attached) {
        bgSvc.reqPtpConnectRoute(state);
        return 0;
    }
}
