package com.belvelia.snapbridge.cmruact.ui.background;

import android.os.Message;

/**
 * Re-posts the same message type with bit 0x1000000 set and arg1=1.
 */
final class RelayMessageHandler implements CommandHandler {

    @Override
    public final int handle(LSBackgroundService service, ServiceState ss, ServiceState ps, Message msg, Object obj) {
        // Example: what 0x20001 becomes 0x1020001. A code that already has the bit is re-posted
        // unchanged.
        service.postToHandler(msg.what | 0x1000000, 1, 0, null);
        return 0;
    }
}
