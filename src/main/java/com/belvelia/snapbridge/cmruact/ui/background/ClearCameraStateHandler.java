/*
 * Sets the second state object to 3, then passes the message code to the PTP manager with no
 * payload and returns 0.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.os.Message;

/**
 * Forwards the message to the camera without payload.
 */
final class ClearCameraStateHandler implements CommandHandler {

    @Override
    public final int handle(LSBackgroundService service, ServiceState ss, ServiceState ps, Message msg, Object obj) {

        ps.state = 3;
        service.ptpManager.putEvent(msg.what, null);

        return 0;
    }
}
