/*
 * A request that is active or ended with NKL_ERROR_ALREADY_EXIST triggers updateIsNisUpload for
 * the app directory and the NIS manager's deviceName. Message 33685506 then carries the active
 * flag and the request, and the state resets to 0.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import com.belvelia.snapbridge.cmruact.communication.nis.NisResponseHandler;
import com.belvelia.snapbridge.cmruact.ui.common.ImageFileManager;
import com.belvelia.snapbridge.cmruact.ui.common.TransferSettings;

final class UploadCancelHandler implements EventHandler {
    UploadCancelHandler() {
    }

    @Override
    public final boolean handleEvent(LSBackgroundService bgSvc, ServiceState state, int msgId, Object param, int evtId) {
        // param must be a non-null TransferRequest, because its fields are read without a check.
        TransferRequest rawResult = (TransferRequest) param;
        if (rawResult.active || rawResult.listener == NisResponseHandler.ErrorCode.NKL_ERROR_ALREADY_EXIST) {
            ImageFileManager imageFileManager = new ImageFileManager();
            imageFileManager.initialize(bgSvc);
            imageFileManager.updateIsNisUpload(TransferSettings.appDirectory, bgSvc.nisManager.deviceName);
        }
        bgSvc.postToHandler(33685506, LSBackgroundService.boolToInt(rawResult.active), 0, rawResult);
        state.state = 0;
        return false;
    }
}
