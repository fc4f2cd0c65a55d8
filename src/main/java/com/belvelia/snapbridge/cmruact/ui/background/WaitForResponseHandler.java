/*
 * Waits for the camera to answer before querying a value through the camera link. It clears the
 * manager's command queue and releases the link, then takes responses one at a time: non-zero
 * responses are skipped, and each zero response triggers a scanForDevice with the name in
 * pairingType. A found string is stored as wifiSsid and posted with result 0; 10 s without any
 * response ends the wait with result 1 and null.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.util.Log;

import java.util.concurrent.TimeUnit;

final class WaitForResponseHandler implements EventHandler {
    @Override // com.belvelia.snapbridge.cmruact.ui.background.EventHandler
    public final boolean handleEvent(final LSBackgroundService lsBackgroundService, ServiceState serviceState, int message, Object pairingType, int bManualConnectionFlag) {
        int result;
        String str = null;

        // Clearing first keeps older responses from ending the wait.
        lsBackgroundService.bleManager.commandQueue.clear();
        lsBackgroundService.bleManager.cameraLink.release();

        // Wait for a zero response from the camera, then query the value; give up after a 10 s silence
        while (true) {
            // If the poll is interrupted, response stays 0, so an interruption is handled like a
            // zero response and goes on to the query.
            Integer response = 0;
            try {
                response = lsBackgroundService.bleManager.commandQueue.poll(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Log.getStackTraceString(e);
            }

            String.valueOf(response);
            // poll returns null only after 10 s with nothing queued.
            if (response == null) {
                result = 1;
                break;
            }
            if (response.intValue() != 0) {
                continue;
            }
            str = lsBackgroundService.bleManager.cameraLink.scanForDevice((String) pairingType);
            // A null answer keeps the loop waiting for another zero response, so the loop ends
            // only on a found string or a timeout.
            if (str != null) {
                lsBackgroundService.bleManager.wifiSsid = str;
                result = 0;
                break;
            }
        }

        serviceState.state = serviceState.state;
        // ORing with 0x1000000 sets bit 24 on the caller's message code; str is null whenever
        // result is 1.
        lsBackgroundService.postToHandler(bManualConnectionFlag | 0x1000000, result, 0, str);
        return false;
    }
}
