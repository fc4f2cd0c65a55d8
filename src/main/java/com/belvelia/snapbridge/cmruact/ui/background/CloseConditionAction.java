/*
 * Cancels the current transfer and sets the state to 10 when obj is a non-zero Integer, or when
 * obj is null and transferStep is above 1; an obj of 0 changes nothing.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

final class CloseConditionAction implements EventHandler {
    CloseConditionAction() {
    }

    public final boolean handleEvent(LSBackgroundService lSBackgroundService, ServiceState serviceState, int i, Object obj, int i2) {
        if ((obj == null || ((Integer) obj).intValue() != 0) && (lSBackgroundService.ptpManager.transferStep > 1 || (obj != null && ((Integer) obj).intValue() != 0))) {
            lSBackgroundService.ptpManager.cancelCurrentTransfer();
            serviceState.state = 10;
        }
        return false;
    }
}
