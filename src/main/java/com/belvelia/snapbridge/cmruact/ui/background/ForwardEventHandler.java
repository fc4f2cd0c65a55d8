/*
 * Sets the second state to 2, queues the payload on the NIS manager under the fixed code 131074,
 * and returns 6.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.os.Message;

/**
 * Forwards the payload to NIS as request 131074.
 */
final class ForwardEventHandler implements CommandHandler {

    @Override
    public final int handle(LSBackgroundService service, ServiceState ss, ServiceState ps, Message msg, Object obj) {
        ps.state = 2;
        service.nisManager.putEvent(131074, obj);
        return 6;
    }
}
