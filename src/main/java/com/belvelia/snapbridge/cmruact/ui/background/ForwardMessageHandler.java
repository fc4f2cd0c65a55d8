/*
 * Sets the second state to 3 and passes the message code and payload unchanged to the NIS manager
 * instead of the PTP manager.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.os.Message;

/**
 * Forwards the request via NIS.
 */
final class ForwardMessageHandler implements CommandHandler {

    @Override
    public final int handle(LSBackgroundService service, ServiceState ss, ServiceState ps, Message msg, Object obj) {

        ps.state = 3;
        service.nisManager.putEvent(msg.what, obj);
        return 0;
    }
}
