package com.belvelia.snapbridge.cmruact.ui.background;

final class StartServiceAction implements EventHandler {
    StartServiceAction() {
    }

    public final boolean handleEvent(LSBackgroundService lSBackgroundService, ServiceState serviceState, int i, Object obj, int i2) {
        // Without a bound helper, this starts the Wi-Fi helper service and then binds it, waiting
        // for its 262400 after the start and 262401 after the bind.
        if (lSBackgroundService.wifiHelperService == null) {
            // Each wait is armed before its request, so an answer that comes first is not lost.
            lSBackgroundService.ptpManager.setSyncWaitEventId(262400);
            lSBackgroundService.startService(lSBackgroundService.wifiServiceIntent);
            lSBackgroundService.ptpManager.waitSyncEvent(262400);
            lSBackgroundService.ptpManager.setSyncWaitEventId(262401);
            lSBackgroundService.bindWifiService();
            lSBackgroundService.ptpManager.waitSyncEvent(262401);
        }
        lSBackgroundService.postToHandler(android.R.string.VideoView_error_title, 0, 0, null);
        // Moves to state 1 whether or not a helper exists.
        serviceState.state = 1;
        return false;
    }
}
