/*
 * When auto-connect is on and the message's arg1 is 1, starts the pairing timer and sets the next
 * state to 0; otherwise nothing changes, and the result is always 0.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.os.Message;

final class AutoScanStartHandler implements CommandHandler {
    AutoScanStartHandler() {
    }

    @Override
    public final int handle(LSBackgroundService service, ServiceState current, ServiceState next, Message msg, Object arg) {
        if (service.autoConnect && msg.arg1 == 1) {
            service.setPairingTimer(Boolean.TRUE);
            next.state = 0;
        }
        return 0;
    }
}
