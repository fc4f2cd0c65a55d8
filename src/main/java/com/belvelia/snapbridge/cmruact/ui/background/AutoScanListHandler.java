/*
 * Walks the BLE manager's device names and stops at the first one that has a database entry in the
 * camera session. It then posts message 65540 and sets the state to 2.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.os.Message;

final class AutoScanListHandler implements CommandHandler {
    @Override // com.belvelia.snapbridge.cmruact.ui.background.CommandHandler
    public final int handle(final LSBackgroundService lsBackgroundService, ServiceState serviceState, ServiceState state, Message msg, Object msgExtra) {
        for (String deviceName : lsBackgroundService.bleManager.getDeviceNames()) {
            // Each name is stored before it is looked up, so after a run with no match the field
            // holds the last name checked, or keeps its old value when the list is empty.
            lsBackgroundService.pairedDeviceName = deviceName;
            if (lsBackgroundService.cameraSession.hasDbEntry(lsBackgroundService.pairedDeviceName)) {
                lsBackgroundService.postToHandler(65540, 0, 0, null);
                state.state = 2;
                break;
            }
            state.state = state.state;
        }

        return 0;
    }
}
