/*
 * Replies to evtId with bit 24 set (for example 5 becomes 16777221), with arg1 0, and leaves the
 * state alone.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

final class EmptyReplyHandler implements EventHandler {
    EmptyReplyHandler() {
    }

    @Override
    public final boolean handleEvent(LSBackgroundService bgSvc, ServiceState state, int msgId, Object param, int evtId) {
        bgSvc.postToHandler(evtId | 16777216, 0, 0, null);
        return false;
    }
}
