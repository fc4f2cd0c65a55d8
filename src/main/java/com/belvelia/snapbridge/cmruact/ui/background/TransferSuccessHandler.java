/*
 * After a successful transfer, resets the camera state unless a connect retry is flagged. With
 * lState at 2 and no retry, it marks a BLE connection as pending. Otherwise it posts a message and
 * sets lState to 7 unless cState is 7, in which case it requests the PTP connect route.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.os.Message;

final class TransferSuccessHandler implements ResultHandler {
    @Override
    public final int handle(LSBackgroundService service, ServiceState lState,
                            ServiceState cState, Message msg, Object obj) {
        if (1 != service.connectRetryFlag) {
            service.resetCameraState();
        }
        if (lState.state == 2 && 1 != service.connectRetryFlag) {
            service.bleManager.pendingConnection = true;
        } else {
            if (cState.state != 7) {
                service.postToHandler(262149,
                        0, 0, Integer.valueOf(0));
                lState.state = 7;
            } else {
                service.reqPtpConnectRoute(lState);
            }
        }
        return 0;
    }
}
