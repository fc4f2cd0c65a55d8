/*
 * Posts a reply with arg1 0 for the event, then resets the state to 0.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

final class ReplyClearStateHandler implements EventHandler {
    ReplyClearStateHandler() {
    }

    @Override
    public final boolean handleEvent(LSBackgroundService bgSvc, ServiceState state, int msgId, Object param, int evtId) {
        bgSvc.postToHandler(evtId | 16777216, 0, 0, null);
        state.state = 0;
        return false;
    }
}
