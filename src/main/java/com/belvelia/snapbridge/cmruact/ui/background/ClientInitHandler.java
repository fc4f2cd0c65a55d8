/*
 * Reads the camera's model info and stores its payload bytes as the BLE manager's wifiKey, then
 * posts a success reply with arg1 0.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import com.belvelia.snapbridge.cmruact.communication.camera.ble.RawPayload;

final class ClientInitHandler implements EventHandler {
    ClientInitHandler() {
    }

    @Override
    public final boolean handleEvent(LSBackgroundService bgSvc, ServiceState state, int msgId, Object param, int evtId) {
        RawPayload modelInfo;
        bgSvc.bleManager.readModelInfo();
        CameraPairing bleManager = bgSvc.bleManager;
        // When no model info was read, an empty payload stands in, so wifiKey is set without
        // dereferencing a null modelInfo.
        if (bleManager.modelInfo == null) {
            byte[] bArr = new byte[0];
            modelInfo = new RawPayload(bArr);
        } else {
            modelInfo = bleManager.modelInfo;
        }
        bgSvc.bleManager.wifiKey = modelInfo.bytes;
        bgSvc.postToHandler(evtId | 16777216, 0, 0, null);
        state.state = state.state;
        return false;
    }
}
