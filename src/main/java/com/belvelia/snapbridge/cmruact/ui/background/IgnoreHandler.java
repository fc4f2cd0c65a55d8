package com.belvelia.snapbridge.cmruact.ui.background;

import android.os.Message;

/**
 * Handler for messages that are intentionally ignored.
 */
final class IgnoreHandler implements CommandHandler {

    /**
     * Touches neither the message nor the states, and returns 5.
     */
    @Override
    public final int handle(LSBackgroundService service, ServiceState ss, ServiceState ps, Message msg, Object obj) {
        return 5;
    }
}
