/*
 * Builds a device identifier through the BLE manager and sends it as a raw command. It then posts
 * a reply with arg1 0 when the send returned 0, and 1 otherwise.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

final class AccessCheckHandler implements EventHandler {
    AccessCheckHandler() {
    }

    @Override
    public final boolean handleEvent(LSBackgroundService bgSvc, ServiceState state, int msgId, Object param, int evtId) {
        byte[] buildDeviceIdentifier = bgSvc.bleManager.buildDeviceIdentifier();
        bgSvc.postToHandler(evtId | 16777216, bgSvc.bleManager.sendRawCommand(buildDeviceIdentifier) == 0 ? 0 : 1, 0, null);
        state.state = state.state;
        return false;
    }
}
