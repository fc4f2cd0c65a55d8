/*
 * Sets the second state object to 6 and hands the message code and its payload, unchanged, to the
 * PTP manager.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.os.Message;

/**
 * Forwards the request to the camera.
 */
final class ForwardCameraHandler implements CommandHandler {

    @Override
    public final int handle(LSBackgroundService service, ServiceState ss, ServiceState ps, Message msg, Object obj) {

        ps.state = 6;
        service.ptpManager.putEvent(msg.what, obj);
        return 0;
    }
}
