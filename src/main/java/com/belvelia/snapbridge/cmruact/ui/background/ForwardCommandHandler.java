/*
 * Re-posts the event's message id with bit 24 set, for example 65539 becomes 16842755, with arg1 1
 * and no payload, then returns false.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

final class ForwardCommandHandler implements EventHandler {
    ForwardCommandHandler() {
    }

    @Override
    public final boolean handleEvent(LSBackgroundService service, ServiceState current, int eventType, Object eventData, int msgId) {
        service.postToHandler(msgId | 0x1000000, 1, 0, null);
        return false;
    }
}
