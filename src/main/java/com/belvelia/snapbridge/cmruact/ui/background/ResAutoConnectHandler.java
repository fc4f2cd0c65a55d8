/*
 * Finishes an auto-connect attempt. It sets the next state to 0, records readiness from arg1 (0
 * means ready) and broadcasts auto-connect end with arg1. A binder state of 0 posts 65542.
 * Otherwise a successful result runs the same locked, busy and online follow-ups as
 * ResBleConnectHandler, may start auto-import and informs a foreground UI.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.content.Intent;
import android.os.Message;

final class ResAutoConnectHandler implements CommandHandler {
    ResAutoConnectHandler() {
    }

    @Override
    public final int handle(LSBackgroundService service, ServiceState current, ServiceState next, Message msg, Object arg) {
        next.state = 0;
        service.cameraReady = msg.arg1 == 0;

        Intent intent1 = new Intent("act_service_notify_ble_auto_connect_end");
        intent1.putExtra("act_service_key_message_id", 20057);
        intent1.putExtra("act_service_key_ret", msg.arg1);
        service.sendBroadcast(intent1);

        // Under auto-connect, a result of 1 re-arms the pairing timer; other failure codes do not.
        if (service.autoConnect && msg.arg1 == 1) {
            service.setPairingTimer(Boolean.TRUE);
        }

        // Binder state 0 takes precedence: 65542 is posted with payload 0 and none of the success
        // steps run, even when arg1 is 0.
        if (service.serviceBinder.getConnectionState() == 0) {
            service.postToHandler(65542, 0, 0, 0);
        } else if (msg.arg1 == 0) {
            if (service.bleManager.isCameraLocked()) {
                service.postToHandler(65545, 0, 0, null);
                // The auto-transfer timer runs only if the camera is paired.
                service.setAutoTransferTimer(service.isCameraPaired());
            }

            if (service.bleManager.isCameraBusy()) {
                service.postToHandler(65544, 0, 0, null);
            }

            if (service.bleManager.isCameraOnline()) {
                service.postToHandler(65543, 0, 0, null);
                service.bleManager.fetchLocation();
            }

            // All four conditions must hold and the preference must be nonzero. pendingConnection
            // is cleared before posting 67178501, so it is not posted again until
            // pendingConnection is set again.
            if (service.bleManager.pendingConnection && !service.connectRetain && !service.isMainStateConnected()
                    && !service.serviceBinder.isAutoImportBlocked()) {
                int autoImport = service.getIntPref("act_key_auto_import_picture");
                if (autoImport != 0) {
                    service.bleManager.pendingConnection = false;
                    service.postToHandler(67178501, 0, 0, null);
                }
            }

            // Only a foreground app gets the connect notification and the connect response (result
            // 0), and only then is the battery level reset to 100.
            if (service.isAppForeground()) {
                Intent intent2 = new Intent("act_service_notify_camera_connect");
                intent2.putExtra("act_service_key_message_id", 20046);
                intent2.putExtra("act_service_key_ret", msg.arg1);
                service.sendBroadcast(intent2);

                Intent intent3 = new Intent("act_service_res_connect_camera_connect");
                intent3.putExtra("act_service_key_message_id", 20024);
                intent3.putExtra("act_service_key_ret", 0);
                service.sendBroadcast(intent3);
                service.batteryLevel = 100;
            }
        }
        return 0;
    }
}
