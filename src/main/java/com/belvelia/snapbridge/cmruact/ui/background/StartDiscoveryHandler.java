/*
 * Starts Bluetooth discovery. On success it clears discoveryFinished and sets state 6; if the
 * start is refused, it broadcasts result 1 and leaves the state unchanged. When the adapter is
 * null, nothing happens and nothing is broadcast.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

final class StartDiscoveryHandler implements EventHandler {
    @Override // com.belvelia.snapbridge.cmruact.ui.background.EventHandler
    public final boolean handleEvent(LSBackgroundService lsBackgroundService, ServiceState serviceState, int message, Object pairingType, int bManualConnectionFlag) {
        if (lsBackgroundService.bluetoothAdapter != null) {
            if (!lsBackgroundService.bluetoothAdapter.startDiscovery()) {
                lsBackgroundService.bleManager.broadcastResult(1);
            } else {
                lsBackgroundService.discoveryFinished = false;
                serviceState.state = 6;
            }
        }
        return false;
    }
}
