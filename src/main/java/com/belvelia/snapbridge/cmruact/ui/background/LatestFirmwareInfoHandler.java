/*
 * Posts message 33685516 from a ResponseBundle with its enabled flag, count and items. A null
 * param posts nothing, and the state is reset to 0 either way.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

final class LatestFirmwareInfoHandler implements EventHandler {
    LatestFirmwareInfoHandler() {
    }

    @Override
    public final boolean handleEvent(LSBackgroundService bgSvc, ServiceState state, int msgId, Object param, int evtId) {
        ResponseBundle res = (ResponseBundle) param;
        if (res != null) {
            bgSvc.postToHandler(33685516, LSBackgroundService.boolToInt(res.enabled), res.count, res.items);
        }
        state.state = 0;
        return false;
    }
}
