/*
 * Shuts down the camera link in order. It calls startListening and waits for event 146, then, if a
 * Wi-Fi helper is bound, disables the helper's network and waits for 262402. It then unbinds the
 * helper and waits for 262403, and finally posts a completion message with no arguments.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import com.belvelia.snapbridge.cmruact.communication.camera.wifi.NkLWiFiHelperService;

final class WifiDisconnectAction implements EventHandler {
    WifiDisconnectAction() {
    }

    public final boolean handleEvent(LSBackgroundService lSBackgroundService, ServiceState serviceState, int i, Object obj, int i2) {
        // requestThumbnailInfo(146) is called only when startListening returns true. Each wait is
        // armed before its request, so an answer that comes first is not lost.
        lSBackgroundService.ptpManager.setSyncWaitEventId(146);
        if (lSBackgroundService.transferSession.startListening()) {
            lSBackgroundService.ptpManager.waitSyncEvent(146);
        }
        if (lSBackgroundService.wifiHelperService != null) {
            NkLWiFiHelperService wifiHelperService;
            boolean disconnected;
            // The disconnect runs only when the helper has a WifiManager and a configuration,
            // holds a network id other than -1, and Wi-Fi is enabled; otherwise the wait for
            // 262402 is skipped.
            if (lSBackgroundService.wifiHelperService != null
                    && (wifiHelperService = lSBackgroundService.wifiHelperService).wifiManager != null
                    && wifiHelperService.wifiConfiguration != null && wifiHelperService.networkId != -1
                    && wifiHelperService.wifiManager.isWifiEnabled()) {
                wifiHelperService.disableNetwork();
                // 262402 is armed after disableNetwork but before the success response goes out,
                // and the wait follows once the response has been sent.
                lSBackgroundService.ptpManager.setSyncWaitEventId(262402);
                wifiHelperService.sendResponse("NkLWiFiHelperService.NKL_DEV_DISCONNECT_SUCCESS");
                disconnected = true;
            } else {
                disconnected = false;
            }
            if (disconnected) {
                lSBackgroundService.ptpManager.waitSyncEvent(262402);
            }
            // The unbind wait is armed before unbindWifiService and is waited on only if that call
            // returns true.
            lSBackgroundService.ptpManager.setSyncWaitEventId(262403);
            if (lSBackgroundService.unbindWifiService()) {
                lSBackgroundService.ptpManager.waitSyncEvent(262403);
            }
        }
        // Posted whether or not a helper was bound.
        lSBackgroundService.postToHandler(android.R.string.unknownName, 0, 0, null);
        return false;
    }
}
