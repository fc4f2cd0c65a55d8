/*
 * Posts message 33685515 from a StatusFlag with its enabled flag, count, and status as an Integer.
 * A null param posts nothing, and the state becomes 0.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

final class ProductRegistHandler implements EventHandler {
    ProductRegistHandler() {
    }

    @Override
    public final boolean handleEvent(LSBackgroundService bgSvc, ServiceState state, int msgId, Object param, int evtId) {
        StatusFlag flag = (StatusFlag) param;
        if (flag != null) {
            bgSvc.postToHandler(33685515, LSBackgroundService.boolToInt(flag.enabled), flag.count, Integer.valueOf(flag.status));
        }
        state.state = 0;
        return false;
    }
}
