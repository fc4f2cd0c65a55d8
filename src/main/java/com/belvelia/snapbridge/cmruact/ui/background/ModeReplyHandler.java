/*
 * Syncs time to the camera only when the lowest battery level exceeds 5 and the camera is ready,
 * replying with the sync's result. Otherwise it replies 1.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

final class ModeReplyHandler implements EventHandler {
    ModeReplyHandler() {
    }

    @Override
    public final boolean handleEvent(LSBackgroundService bgSvc, ServiceState state, int msgId, Object param, int evtId) {
        bgSvc.postToHandler(evtId | 16777216, bgSvc.bleManager.getLeastBatteryLevel() > 5 && bgSvc.cameraReady ? bgSvc.bleManager.syncTimeToCamera() : 1, 0, null);
        state.state = state.state;
        return false;
    }
}
