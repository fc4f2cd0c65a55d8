/*
 * Sends mode command 3 through the BLE manager and posts a reply with arg1 0 when it returned 0,
 * and 1 otherwise.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

final class CheckReplyHandler implements EventHandler {
    CheckReplyHandler() {
    }

    @Override
    public final boolean handleEvent(LSBackgroundService bgSvc, ServiceState state, int msgId, Object param, int evtId) {
        bgSvc.postToHandler(evtId | 16777216, bgSvc.bleManager.sendModeCommand(3) == 0 ? 0 : 1, 0, null);
        state.state = state.state;
        return false;
    }
}
