/*
 * Replaces the incoming obj with transferStep when a transfer is pending and not aborted, or else
 * with 1. It then hands the event to ExposureModeAction's handler.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

final class ImageInfoDbSaveEndAction extends ExposureModeAction implements EventHandler {
    ImageInfoDbSaveEndAction() {
    }

    public final boolean handleEvent(LSBackgroundService lSBackgroundService, ServiceState serviceState, int i, Object obj, int i2) {
        // The caller's obj is discarded on both branches.
        if (lSBackgroundService.ptpManager.transferPending && !lSBackgroundService.ptpManager.transferAborted) {
            obj = new Integer(lSBackgroundService.ptpManager.transferStep);
        } else {
            obj = Integer.valueOf(1);
        }
        return super.handleEvent(lSBackgroundService, serviceState, i, obj, i2);
    }
}
