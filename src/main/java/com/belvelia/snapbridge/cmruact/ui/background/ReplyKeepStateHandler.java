/*
 * Answers the event with arg1 0, arg2 0 and a null object, while the state keeps its current
 * value.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

final class ReplyKeepStateHandler implements EventHandler {
    ReplyKeepStateHandler() {
    }

    @Override
    public final boolean handleEvent(LSBackgroundService bgSvc, ServiceState state, int msgId, Object param, int evtId) {
        bgSvc.postToHandler(evtId | 16777216, 0, 0, null);
        state.state = state.state;
        return false;
    }
}
