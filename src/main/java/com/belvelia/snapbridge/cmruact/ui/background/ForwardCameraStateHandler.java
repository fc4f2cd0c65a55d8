package com.belvelia.snapbridge.cmruact.ui.background;

import android.os.Message;

/**
 * Forwards the message and payload to the camera.
 */
final class ForwardCameraStateHandler implements CommandHandler {

    @Override
    public final int handle(LSBackgroundService service, ServiceState ss, ServiceState ps, Message msg, Object obj) {
        // Neither state changes; msg.what and obj go to the camera as given.
        service.ptpManager.putEvent(msg.what, obj);
        return 0;
    }
}
