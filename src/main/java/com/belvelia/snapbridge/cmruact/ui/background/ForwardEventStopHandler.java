/*
 * Same as ForwardEventHandler, setting the second state to 2 and queuing the payload to NIS as
 * 131074, but returns 5 instead of 6.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.os.Message;

/**
 * Forwards the payload to NIS as request 131074.
 */
final class ForwardEventStopHandler implements CommandHandler {

    @Override
    public final int handle(LSBackgroundService service, ServiceState ss, ServiceState ps, Message msg, Object obj) {
        ps.state = 2;
        service.nisManager.putEvent(131074, obj);
        return 5;
    }
}
