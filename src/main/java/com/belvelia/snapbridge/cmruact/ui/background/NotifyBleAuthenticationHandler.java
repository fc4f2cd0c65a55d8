/*
 * Reacts to its command only by posting message 65551 to the service handler with zero arguments
 * and no payload; both states are left as they are and the result is 0.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.os.Message;

final class NotifyBleAuthenticationHandler implements CommandHandler {
    NotifyBleAuthenticationHandler() {
    }

    @Override
    public final int handle(LSBackgroundService service, ServiceState current, ServiceState next, Message msg, Object arg) {
        service.postToHandler(65551, 0, 0, null);
        current.state = current.state;
        next.state = next.state;
        return 0;
    }
}
