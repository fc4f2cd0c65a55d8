/*
 * Connects the camera link to the device named by param and starts the first security stage,
 * keeping progress in state. A link already in state 3 without completed pairing skips to state 2
 * and replies 0. Otherwise a successful connect sends a Stage1st status frame; once sent, the
 * state moves to 3 and code 67178503 is scheduled, with no reply posted here. Every failure
 * replies with arg1 1.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import com.belvelia.snapbridge.cmruact.security.SecurityContext;

final class ConnectHandler implements EventHandler {
    ConnectHandler() {
    }

    @Override
    public final boolean handleEvent(final LSBackgroundService bgSvc, ServiceState state, int msgId, Object param, int evtId) {
        // Filled by Stage1st, then copied into keyBytes8 and sent in the status frame.
        byte[] bArr = new byte[8];
        int e = bgSvc.bleManager.cameraLink.getState();
        int result = 1;
        // Only link state 3 with pairing not yet completed takes the else branch; every other
        // combination runs the connect loop.
        if (e != 3 || bgSvc.bleManager.pairingCompleted) {
            // up to three connection attempts
            for (int i = 0; i < 3; i++) {
                bgSvc.connecting = true;
                // A null device name ends the loop with e still holding the initial link state.
                if (param == null) {
                    break;
                }
                // The connect call is skipped only when pairing is complete and the link already
                // reports 3.
                if (!bgSvc.bleManager.pairingCompleted || e != 3) {
                    e = bgSvc.bleManager.cameraLink.connect((String) param);
                }
                if (e == 3 || e == 0) {
                    bgSvc.bleManager.setConnectingDevName((String) param);
                    bgSvc.bleManager.readAndSaveCameraName();
                    break;
                }
            }
            bgSvc.connecting = false;
            if (e != 3 && e != 0) {
                state.state = state.state;
            } else {
                CameraPairing cameraPairing2 = bgSvc.bleManager;
                String str2 = (String) param;
                cameraPairing2.setConnectingDevName(str2);
                bgSvc.bleManager.takeEvent();
                byte[] bArr2 = bgSvc.bleManager.getClientId();
                int i2;
                if (SecurityContext.getLsSec().Stage1st(bArr) == 0) {
                    CameraPairing cameraPairing3 = bgSvc.bleManager;
                    if (cameraPairing3.keyBytes8.length == 8) {
                        System.arraycopy(bArr, 0, cameraPairing3.keyBytes8, 0, 8);
                    }
                    i2 = bgSvc.bleManager.sendStatusFrame(1, bArr, bArr2);
                } else {
                    i2 = 1;
                }
                // A sent frame returns without a reply. The BLE manager's handler runs sendCode
                // after 10000 ms.
                if (i2 == 0) {
                    state.state = 3;
                    synchronized (this) {
                        bgSvc.bleManager.handler.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                bgSvc.bleManager.sendCode(67178503);
                            }
                        }, 10000L);
                    }
                    bgSvc.bleManager.deviceName = str2;
                    return false;
                }
                state.state = state.state;
                // A failed security step disconnects a link reporting state 4, then falls through
                // to reply with arg1 1.
                if (bgSvc.bleManager.cameraLink.getState() == 4) {
                    bgSvc.bleManager.cameraLink.disconnect();
                }
            }
        } else {
            state.state = 2;
            if (bgSvc.bleManager.isCameraLocked()) {
                bgSvc.bleManager.readBatteryLevel2();
            }
            result = 0;
        }
        bgSvc.postToHandler(evtId | 16777216, result, 0, null);
        return false;
    }
}
