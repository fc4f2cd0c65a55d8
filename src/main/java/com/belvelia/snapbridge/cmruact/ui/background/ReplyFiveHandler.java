/*
 * Posts a reply for the event with a fixed arg1 of 5, arg2 0 and no object.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

final class ReplyFiveHandler implements EventHandler {
    ReplyFiveHandler() {
    }

    @Override
    public final boolean handleEvent(LSBackgroundService bgSvc, ServiceState state, int msgId, Object param, int evtId) {
        bgSvc.postToHandler(evtId | 16777216, 5, 0, null);
        state.state = state.state;
        return false;
    }
}
