/*
 * Result handler that ignores all of its arguments, changes no state and always returns 1.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.os.Message;

final class ReturnOneHandler implements ResultHandler {
    ReturnOneHandler() {
    }

    public final int handle(LSBackgroundService lSBackgroundService, ServiceState serviceState, ServiceState serviceState2, Message message, Object obj) {
        return 1;
    }
}
