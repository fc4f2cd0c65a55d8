/*
 * Posts 65543 only while the camera is online; otherwise nothing is posted, and both states stay
 * as they were.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.os.Message;

final class ResBleReqLocationHandler implements CommandHandler {
    ResBleReqLocationHandler() {
    }

    @Override
    public final int handle(LSBackgroundService service, ServiceState current, ServiceState next, Message msg, Object arg) {
        if (service.bleManager.isCameraOnline()) {
            service.postToHandler(65543, 0, 0, null);
        }
        current.state = current.state;
        next.state = next.state;
        return 0;
    }
}
