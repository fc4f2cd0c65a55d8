/*
 * Posts message 33685510 with the profile's active flag and timeout, or 1 and 0 when param is
 * null. The object goes along even when null, and the state becomes 0.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

final class TermsOfServiceHandler implements EventHandler {
    TermsOfServiceHandler() {
    }

    @Override
    public final boolean handleEvent(LSBackgroundService bgSvc, ServiceState state, int msgId, Object param, int evtId) {
        int code = 1;
        int detail = 0;
        ProfileInfo result = (ProfileInfo) param;
        if (result != null) {
            code = LSBackgroundService.boolToInt(result.active);
            detail = result.timeout;
        }
        bgSvc.postToHandler(33685510, code, detail, result);
        state.state = 0;
        return false;
    }
}
