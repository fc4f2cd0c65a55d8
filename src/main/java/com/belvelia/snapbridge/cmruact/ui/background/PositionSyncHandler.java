/*
 * Posts the GPS info as message 67178505 and replies 0 only when battery exceeds 5, the camera is
 * ready, pairing is supported, mode info reads with a nonzero mode, and the position-sync
 * preference is 1. Otherwise it replies 1. The checks short-circuit in that order.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

final class PositionSyncHandler implements EventHandler {
    PositionSyncHandler() {
    }

    @Override
    public final boolean handleEvent(LSBackgroundService bgSvc, ServiceState state, int msgId, Object param, int evtId) {
        int populated = 1;
        if (bgSvc.bleManager.getLeastBatteryLevel() > 5 && bgSvc.cameraReady && bgSvc.bleManager.isPairingSupported() && bgSvc.bleManager.readModeInfo() == 0 && bgSvc.bleManager.getModeCommand().mode != 0 && 1 == bgSvc.getIntPref("act_key_sync_position_to_camera")) {
            bgSvc.postToHandler(67178505, 0, 0, bgSvc.bleManager.getGpsInfo());
            populated = 0;
        }
        state.state = state.state;
        bgSvc.postToHandler(evtId | 16777216, populated, 0, null);
        return false;
    }
}
