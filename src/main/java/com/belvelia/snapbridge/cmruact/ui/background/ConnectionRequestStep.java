/*
 * Reads the camera's control-point status and acts on its three nibble flags. The low nibble
 * triggers a time sync. The mid nibble fetches the phone's location and posts it as message
 * 67178505. The high nibble either requests an automatic picture import or marks a connection as
 * pending. A control-point request is sent after any successfully read status, and the service
 * state is left unchanged.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import com.belvelia.snapbridge.cmruact.communication.camera.ble.ConnectionStatus;

final class ConnectionRequestStep implements EventHandler {
    @Override // com.belvelia.snapbridge.cmruact.ui.background.EventHandler
    public final boolean handleEvent(LSBackgroundService lsBackgroundService, ServiceState serviceState, int message, Object extra, int bManualConnectionFlag) {
        // A non-zero read result skips all flag handling and the control-point request.
        if (lsBackgroundService.bleManager.readControlPointStatus() == 0) {
            ConnectionStatus connectionStatus = lsBackgroundService.bleManager.controlPointStatus;
            if (connectionStatus != null) {
                if (connectionStatus.lowNibble != 0) {
                    lsBackgroundService.bleManager.syncTimeToCamera();
                }
                if (connectionStatus.midNibble != 0) {
                    lsBackgroundService.bleManager.fetchLocation();
                    lsBackgroundService.postToHandler(67178505, 0, 0, lsBackgroundService.bleManager.getGpsInfo());
                }
                if (connectionStatus.highNibble != 0) {
                    // If autoConnect is on, connectRetain is off, the link isn't connected and the
                    // service isn't busy, message 67178501 is posted only when the auto-import
                    // preference equals 1. If the preference differs, nothing happens. If any of
                    // the first four conditions fails, pendingConnection is set instead.
                    if (lsBackgroundService.autoConnect && !lsBackgroundService.connectRetain && !lsBackgroundService.isMainStateConnected() && !lsBackgroundService.isBusy()) {
                        if (!lsBackgroundService.connectRetain && 1 == lsBackgroundService.getIntPref("act_key_auto_import_picture")) {
                            lsBackgroundService.postToHandler(67178501, 0, 0, null);
                        }
                    } else {
                        lsBackgroundService.bleManager.pendingConnection = true;
                    }
                }
                // Sent whenever a non-null status was read, whether or not any nibble was set.
                lsBackgroundService.bleManager.sendControlPointRequest();
            }
        }
        serviceState.state = serviceState.state;
        return false;
    }
}
