package com.belvelia.snapbridge.cmruact.ui.background;

import android.os.Message;

/**
 * Forwards the message to the camera without payload or state change.
 */
final class ClearCameraHandler implements CommandHandler {

    @Override
    public final int handle(LSBackgroundService service, ServiceState ss, ServiceState ps, Message msg, Object obj) {
        // obj is ignored and neither state changes; only msg.what is forwarded.
        service.ptpManager.putEvent(msg.what, null);
        return 0;
    }
}
