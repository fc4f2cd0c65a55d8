package com.belvelia.snapbridge.cmruact.ui.background;

/**
 * Updates the progress counts and posts them with message 33816577.
 */
final class StopWifiHandler implements EventHandler {

    @Override
    public final boolean handleEvent(LSBackgroundService service, ServiceState ss, int event, Object param1, int param2) {
        // The counts are updated before they are posted with arg1 set to 1.
        service.ptpManager.updateProgressCounts();
        service.postToHandler(33816577, 1, 0, service.ptpManager.manualTransferCounts);
        return false;
    }
}
