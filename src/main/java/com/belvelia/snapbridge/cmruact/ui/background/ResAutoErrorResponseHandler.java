/*
 * On an auto-connect error response, posts message 1 to the service handler with no payload; no
 * state changes here.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.os.Message;

final class ResAutoErrorResponseHandler implements CommandHandler {
    ResAutoErrorResponseHandler() {
    }

    @Override
    public final int handle(LSBackgroundService service, ServiceState current, ServiceState next, Message msg, Object arg) {
        service.postToHandler(1, 0, 0, null);
        return 0;
    }
}
