/*
 * Posts the caller's message code with bit 24 set (16777216 is 0x1000000) and result 3, leaving
 * the service state as it was.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

final class SendStage3State implements EventHandler {
    @Override // com.belvelia.snapbridge.cmruact.ui.background.EventHandler
    public final boolean handleEvent(LSBackgroundService lsBackgroundService, ServiceState serviceState, int message, Object extra, int bManualConnectionFlag) {
        lsBackgroundService.postToHandler(bManualConnectionFlag | 16777216, 3, 0, null);
        serviceState.state = serviceState.state;
        return false;
    }
}
