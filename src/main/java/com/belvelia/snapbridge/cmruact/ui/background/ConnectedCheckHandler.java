/*
 * Makes sure the camera link is disconnected. A link already in state 4, or a disconnect returning
 * 0 or 4, sets the state to 1 and replies 0. Any other disconnect result replies 1.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

final class ConnectedCheckHandler implements EventHandler {
    ConnectedCheckHandler() {
    }

    @Override
    public final boolean handleEvent(LSBackgroundService bgSvc, ServiceState state, int msgId, Object param, int evtId) {
        int connectState = bgSvc.bleManager.cameraLink.getState();
        int notConnected = 1;
        int disconnectResult;
        if (connectState != 4 && (disconnectResult = bgSvc.bleManager.cameraLink.disconnect()) != 0 && disconnectResult != 4) {
            state.state = state.state;
        } else {
            state.state = 1;
            notConnected = 0;
        }
        bgSvc.postToHandler(evtId | 16777216, notConnected, 0, null);
        return false;
    }
}
