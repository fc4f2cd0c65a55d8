/*
 * Drives the camera link's pairing work only while Bluetooth is enabled, then replies with arg1 0
 * if Bluetooth was on and 1 if it was off. Unlike the other event handlers here, it returns true.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

final class CaptureReplyHandler implements EventHandler {
    CaptureReplyHandler() {
    }

    @Override
    public final boolean handleEvent(LSBackgroundService bgSvc, ServiceState state, int msgId, Object param, int evtId) {
        int failed;
        if (CameraPairing.isBluetoothEnabled()) {
            // A pending pairing takes priority over param: it starts the connect wait timer and
            // passes true with the client id before running the pairing loop.
            if (bgSvc.pairingPending) {
                bgSvc.setConnectWaitTimer(Boolean.TRUE);
                bgSvc.bleManager.cameraLink.setClientId(bgSvc.bleManager.getClientId(), true);
                bgSvc.bleManager.runPairingLoop();
            } else if (((Integer) param).intValue() == 0) {
                bgSvc.bleManager.cameraLink.release();
            } else {
                byte[] clientId = bgSvc.bleManager.getClientId();
                if (bgSvc.isAppForeground()) {
                    bgSvc.bleManager.cameraLink.setClientId(clientId, false);
                } else {
                    bgSvc.bleManager.cameraLink.setClientId(clientId, true);
                }
                bgSvc.bleManager.runPairingLoop();
            }
            failed = 0;
        } else {
            failed = 1;
        }
        bgSvc.postToHandler(evtId | 16777216, failed, 0, null);
        state.state = state.state;
        return true;
    }
}
