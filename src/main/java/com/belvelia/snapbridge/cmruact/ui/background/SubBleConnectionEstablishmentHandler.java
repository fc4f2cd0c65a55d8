/*
 * Acts only when the camera link reports state 3. It resets the camera state unless
 * connectRetryFlag is 1, then posts 262160 if the camera status shows a Bluetooth or Wi-Fi
 * connection. Any other link state leaves everything unchanged.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.os.Message;

final class SubBleConnectionEstablishmentHandler implements CommandHandler {
    SubBleConnectionEstablishmentHandler() {
    }

    @Override
    public final int handle(LSBackgroundService service, ServiceState current, ServiceState next, Message msg, Object arg) {
        if (service.bleManager.cameraLink.getState() == 3) {
            if (1 != service.connectRetryFlag) {
                service.resetCameraState();
            }
            CameraPairing pairing = service.bleManager;
            boolean connected = pairing.cameraStatus.bluetooth || pairing.cameraStatus.wifi;
            if (connected) {
                service.postToHandler(262160, 0, 0, null);
            }
            current.state = current.state;
            next.state = next.state;
        }
        return 0;
    }
}
