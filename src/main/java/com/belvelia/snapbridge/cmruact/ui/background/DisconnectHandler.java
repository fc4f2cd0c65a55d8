/*
 * Clears pairingPending and stops the camera link only when Bluetooth is enabled. It always
 * replies with arg1 0, so it reports success even with Bluetooth off.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

final class DisconnectHandler implements EventHandler {
    DisconnectHandler() {
    }

    @Override
    public final boolean handleEvent(LSBackgroundService bgSvc, ServiceState state, int msgId, Object param, int evtId) {
        bgSvc.pairingPending = false;
        if (CameraPairing.isBluetoothEnabled()) {
            bgSvc.bleManager.cameraLink.onStop();
        }
        bgSvc.postToHandler(evtId | 16777216, 0, 0, null);
        state.state = state.state;
        return false;
    }
}
