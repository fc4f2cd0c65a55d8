/*
 * Starts an automatic transfer once the transfer session accepts the request. It picks the image
 * size mode from a preference, clears stored image data, shows the notification once per automatic
 * run and broadcasts the start. When the session refuses, it only posts a message to the service
 * handler and leaves the state unchanged.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import com.belvelia.snapbridge.cmruact.ui.common.ImageFileManager;
import com.belvelia.snapbridge.cmruact.ui.common.TransferSettings;

final class AutoTransferStartAction implements EventHandler {
    @Override
    public final boolean handleEvent(LSBackgroundService service, ServiceState state, int event,
                                     Object arg0, int arg1) {
        // The start time is taken before the request is made, so it is set even when the session
        // refuses.
        service.ptpManager.transferStartTime = service.ptpManager.currentTimestamp();
        if (service.transferSession.requestStartTransfer()) {
            int size = service.getIntPref("act_key_auto_import_picture_size");
            // Only a stored value of 1 selects mode 1; any other value selects mode 0.
            if (1 == size) {
                service.ptpManager.imageSizeMode = 1;
            } else {
                service.ptpManager.imageSizeMode = 0;
            }

            state.state = 5;

            ImageFileManager imageFileManager = new ImageFileManager();
            imageFileManager.initialize(service);
            imageFileManager.removeAllImageData();

            // This flag limits the notification to one per automatic run; nothing in this handler
            // clears it.
            if (!service.ptpManager.autoTransferStarted) {
                service.ptpManager.autoTransferStarted = true;
                service.showNotification("act_service_notify_now_auto_transfer", null);
            }

            service.ptpManager.sendBroadcastStartTransfer(TransferSettings.TransferMode.NKL_AUTO);
        } else {
            service.postToHandler(33816579,
                    1, 0, null);
        }
        return false;
    }
}
