/*
 * Answers the event with arg1 0 and moves the state to 1 without doing any other work.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

final class ReplyOnlyHandler implements EventHandler {
    ReplyOnlyHandler() {
    }

    @Override
    public final boolean handleEvent(LSBackgroundService bgSvc, ServiceState state, int msgId, Object param, int evtId) {
        bgSvc.postToHandler(evtId | 16777216, 0, 0, null);
        state.state = 1;
        return false;
    }
}
