package com.belvelia.snapbridge.cmruact.ui.background;

import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;
import com.belvelia.snapbridge.cmruact.ui.common.TransferSettings;

final class ManualTransferStartAction implements EventHandler {
    @Override
    public final boolean handleEvent(LSBackgroundService service, ServiceState state, int event,
                                     Object arg0, int arg1) {
        ValueHolder value = service.ptpManager.peekManualTransfer();
        // startTransfer receives the state and returns 0 on success; on any nonzero code the
        // pending list is dropped and the next request taken, as ConnectAction does for auto.
        int error = service.ptpManager.startTransfer(
                TransferSettings.TransferMode.NKL_MANUAL, value, state);
        if (error == 0) {
            // The notification and transfer mode start only on success.
            service.showNotification("act_service_notify_now_manual_transfer", null);
            service.ptpManager.sendBroadcastStartTransfer(TransferSettings.TransferMode.NKL_MANUAL);
        } else {
            service.ptpManager.onManualTransferRequest(state);
        }
        return false;
    }
}
