/*
 * Ends the current operation with state 1 and broadcasts the Integer carried in extra as the
 * result, or 1 when extra is null; a non-Integer extra throws ClassCastException.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

final class DisconnectHandler2 implements EventHandler {
    @Override // com.belvelia.snapbridge.cmruact.ui.background.EventHandler
    public final boolean handleEvent(LSBackgroundService lsBackgroundService, ServiceState serviceState, int message, Object extra, int bManualConnectionFlag) {
        int result = extra != null ? ((Integer) extra).intValue() : 1;
        serviceState.state = 1;
        lsBackgroundService.bleManager.broadcastResult(result);
        return false;
    }
}
