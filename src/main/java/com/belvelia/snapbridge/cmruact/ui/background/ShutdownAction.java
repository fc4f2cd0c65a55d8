/*
 * Sets the given state to 4 before cancelling the current PTP transfer, then returns false.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

final class ShutdownAction implements EventHandler {
    ShutdownAction() {
    }

    public final boolean handleEvent(LSBackgroundService lSBackgroundService, ServiceState serviceState, int i, Object obj, int i2) {
        serviceState.state = 4;
        lSBackgroundService.ptpManager.cancelCurrentTransfer();
        return false;
    }
}
