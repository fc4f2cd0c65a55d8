/*
 * Posts message 65544 only while the BLE manager reports the camera busy; otherwise nothing is
 * posted, and the states stay unchanged either way.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.os.Message;

final class ReqBleCurrentTimeHandler implements CommandHandler {
    ReqBleCurrentTimeHandler() {
    }

    @Override
    public final int handle(LSBackgroundService service, ServiceState current, ServiceState next, Message msg, Object arg) {
        if (service.bleManager.isCameraBusy()) {
            service.postToHandler(65544, 0, 0, null);
        }
        current.state = current.state;
        next.state = next.state;
        return 0;
    }
}
