/*
 * Unconditionally sets the next state to 4 and posts message 65540 with no payload, returning 0.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.os.Message;

final class ReqAutoStopScanHandler implements CommandHandler {
    ReqAutoStopScanHandler() {
    }

    @Override
    public final int handle(LSBackgroundService service, ServiceState current, ServiceState next, Message msg, Object arg) {
        next.state = 4;
        service.postToHandler(65540, 0, 0, null);
        return 0;
    }
}
