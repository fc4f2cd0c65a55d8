/*
 * Posts message 33685507 with a StateInfo's connected flag as arg1, its height as arg2 and its
 * width as the object. Null posts nothing, and the state becomes 0.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

final class ClmSignUpHandler implements EventHandler {
    ClmSignUpHandler() {
    }

    @Override
    public final boolean handleEvent(LSBackgroundService bgSvc, ServiceState state, int msgId, Object param, int evtId) {
        StateInfo info = (StateInfo) param;
        if (info != null) {
            bgSvc.postToHandler(33685507, LSBackgroundService.boolToInt(info.connected), info.height, Integer.valueOf(info.width));
        }
        state.state = 0;
        return false;
    }
}
