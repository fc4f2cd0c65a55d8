/*
 * Posts message 65550 to the service handler with zero arguments and no payload; neither state
 * changes, and the result is always 0.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.os.Message;

final class NotifyBleLssControlPointHandler implements CommandHandler {
    NotifyBleLssControlPointHandler() {
    }

    @Override
    public final int handle(LSBackgroundService service, ServiceState current, ServiceState next, Message msg, Object arg) {
        service.postToHandler(65550, 0, 0, null);
        current.state = current.state;
        next.state = next.state;
        return 0;
    }
}
