/*
 * Reads the battery level through readBatteryLevel2 and posts a reply with arg1 0 when that call
 * returned 0, and 1 otherwise.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

final class StatusReplyHandler implements EventHandler {
    StatusReplyHandler() {
    }

    @Override
    public final boolean handleEvent(LSBackgroundService bgSvc, ServiceState state, int msgId, Object param, int evtId) {
        bgSvc.postToHandler(evtId | 16777216, bgSvc.bleManager.readBatteryLevel2() == 0 ? 0 : 1, 0, null);
        state.state = state.state;
        return false;
    }
}
