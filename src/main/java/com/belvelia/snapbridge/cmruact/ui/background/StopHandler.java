/*
 * Passes the current state to reqPtpConnectRouteAlt on the service and returns 0 without using the
 * message.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.os.Message;

final class StopHandler implements ResultHandler {
    StopHandler() {
    }

    @Override
    public final int handle(LSBackgroundService bgSvc, ServiceState state, ServiceState next, Message msg, Object attached) {
        bgSvc.reqPtpConnectRouteAlt(state);
        return 0;
    }
}
