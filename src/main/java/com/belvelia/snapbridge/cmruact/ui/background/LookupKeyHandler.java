/*
 * Looks up the device name passed in extra through the camera link. It posts result 0 with the
 * returned string, or result 1 with null when extra is null or nothing is found, to the caller's
 * message code with bit 24 set.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

final class LookupKeyHandler implements EventHandler {
    @Override // com.belvelia.snapbridge.cmruact.ui.background.EventHandler
    public final boolean handleEvent(final LSBackgroundService lsBackgroundService, ServiceState serviceState, int message, Object pairingType, int bManualConnectionFlag) {
        int result = 1;
        String str = null;
        if (pairingType != null) {
            str = lsBackgroundService.bleManager.cameraLink.scanForDevice((String) pairingType);
            if (str != null) {
                result = 0;
            }
        }
        lsBackgroundService.postToHandler(bManualConnectionFlag | 0x1000000, result, 0, str);
        return false;
    }
}
