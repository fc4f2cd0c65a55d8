package com.belvelia.snapbridge.cmruact.ui.background;

import android.os.Message;

/**
 * Records the image list transfer result for the next camera in the list.
 */
final class TransferResultHandler implements CommandHandler {

    @Override
    public final int handle(LSBackgroundService service, ServiceState ss, ServiceState ps, Message msg, Object obj) {

        ps.state = 0;

        // Per-camera image list transfer complete
        if (service.cameraCountBackup > 0) {
            // cameraCountBackup counts down, so the index walks cameraList forward. Example: with
            // cameraCount 3, backup values 3, 2 and 1 give indices 0, 1 and 2.
            String cameraId = service.cameraList.get(service.cameraCount - service.cameraCountBackup);
            boolean completed = (msg.arg1 == 0);
            service.transferSession.storeBoolean(cameraId, completed);

            service.cameraCountBackup = service.cameraCountBackup - 1;
            // The pending transfer runs once, after the last camera reports.
            if (service.cameraCountBackup == 0 && service.transferPending) {
                service.transferPending = false;
                service.runPendingTransfer();
            }
        }

        return 6;
    }
}
