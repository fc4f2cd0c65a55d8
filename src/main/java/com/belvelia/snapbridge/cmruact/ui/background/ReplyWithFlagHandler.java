/*
 * Answers the event with a fixed arg1 of 1 and no payload, leaving the state value as it was.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

final class ReplyWithFlagHandler implements EventHandler {
    ReplyWithFlagHandler() {
    }

    @Override
    public final boolean handleEvent(LSBackgroundService bgSvc, ServiceState state, int msgId, Object param, int evtId) {
        bgSvc.postToHandler(evtId | 16777216, 1, 0, null);
        state.state = state.state;
        return false;
    }
}
