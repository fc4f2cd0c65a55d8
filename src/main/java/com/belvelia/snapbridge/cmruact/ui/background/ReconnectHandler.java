/*
 * Acts on a camera reconnect according to isCameraBusy. A busy camera has its auto transfer list
 * requested if it has none. Then, depending on battery and storage, its auto transfers are either
 * dropped or restarted with event 262147. An idle camera has its transfer flags and list cleared
 * and posts 262160 with the retry flag set to 2.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.os.Message;

import com.belvelia.snapbridge.cmruact.communication.camera.dto.ListResult;

/**
 * Handler for a camera reconnect notification.
 */
final class ReconnectHandler implements CommandHandler {

    @Override
    public final int handle(LSBackgroundService service, ServiceState ss, ServiceState ps, Message msg, Object obj) {

        if (service.isCameraBusy()) {
            // Ensure camera operations are released
            if (!service.ptpManager.hasAutoTransfers()) {
                service.ptpManager.requestAutoTransferList();
            }

            // Without battery and storage, a running transfer is cancelled only when no refresh is
            // pending, and the auto list is then cleared by setting it to null.
            if (!service.hasBatteryAndStorage()) {
                if (service.ptpManager.hasAutoTransfers()) {
                    if (!service.pendingRefresh) {
                        service.ptpManager.cancelCurrentTransfer();
                    }
                    service.ptpManager.setAutoTransferList((ListResult) null);
                }
            } else {
                service.pendingRefresh = false;
                if (service.ptpManager.hasAutoTransfers()) {
                    service.autoTransferListWait = false;
                    service.transferStatus.busy = false;
                    ss.state = 2;
                    ps.state = 2;
                    service.ptpManager.putEvent(262147, null);
                }
            }
        } else {
            service.autoTransferListWait = false;
            service.ptpManager.clearAutoTransferList();
            service.transferStatus.busy = false;
            service.connectRetryFlag = 2;
            service.postToHandler(262160, 0, 0, null);
        }

        return 0;
    }
}
