package com.belvelia.snapbridge.cmruact.ui.background;

import android.os.Message;

/**
 * Forwards the payload to the camera as request 262148.
 */
final class ForwardPtpHandler implements CommandHandler {

    @Override
    public final int handle(LSBackgroundService service, ServiceState ss, ServiceState ps, Message msg, Object obj) {

        ps.state = 4;
        // The request code is fixed at 262148 whatever msg.what is.
        service.ptpManager.putEvent(262148, obj);
        return 0;
    }
}
