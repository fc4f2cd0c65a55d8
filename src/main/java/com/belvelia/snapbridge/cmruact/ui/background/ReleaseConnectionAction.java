/*
 * Arms a wait for event 146 before calling startListening, so an early reply is not lost. It
 * blocks on that wait only if startListening returns true, then posts a completion message with no
 * arguments.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

final class ReleaseConnectionAction implements EventHandler {
    ReleaseConnectionAction() {
    }

    public final boolean handleEvent(LSBackgroundService lSBackgroundService, ServiceState serviceState, int i, Object obj, int i2) {
        lSBackgroundService.ptpManager.setSyncWaitEventId(146);
        if (lSBackgroundService.transferSession.startListening()) {
            lSBackgroundService.ptpManager.waitSyncEvent(146);
        }
        lSBackgroundService.postToHandler(android.R.string.untitled, 0, 0, null);
        return false;
    }
}
