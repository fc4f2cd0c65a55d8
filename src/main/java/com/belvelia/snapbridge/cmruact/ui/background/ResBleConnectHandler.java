/*
 * Handles the response to a manual connect. On success (arg1 0) it stops the pairing timer and
 * marks the camera ready. Whatever the result, it broadcasts both the connect response and the
 * connect notification with arg1. It then posts follow-up requests based on whether the camera is
 * locked, busy or online.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.content.Intent;
import android.os.Message;

final class ResBleConnectHandler implements CommandHandler {
    ResBleConnectHandler() {
    }

    @Override
    public final int handle(LSBackgroundService service, ServiceState current, ServiceState next, Message msg, Object arg) {
        if (msg.arg1 == 0) {
            service.setPairingTimer(Boolean.FALSE);
        }
        // Time, position and battery go to the camera once it is connected and authenticated.
        service.cameraReady = msg.arg1 == 0;
        Intent intent = new Intent("act_service_res_connect_camera_connect");
        intent.putExtra("act_service_key_message_id", 20024);
        intent.putExtra("act_service_key_ret", msg.arg1);
        service.sendBroadcast(intent);

        Intent intent2 = new Intent("act_service_notify_camera_connect");
        intent2.putExtra("act_service_key_message_id", 20046);
        intent2.putExtra("act_service_key_ret", msg.arg1);
        service.sendBroadcast(intent2);
        // These three checks run even when arg1 reports failure, and match the success branch of
        // ResAutoConnectHandler.
        if (service.bleManager.isCameraLocked()) {
            service.postToHandler(65545, 0, 0, null);
            service.setAutoTransferTimer(service.isCameraPaired());
        }

        if (service.bleManager.isCameraBusy()) {
            service.postToHandler(65544, 0, 0, null);
        }

        if (service.bleManager.isCameraOnline()) {
            service.postToHandler(65543, 0, 0, null);
            // Location is fetched right after 65543 is posted, and only for an online camera.
            service.bleManager.fetchLocation();
        }
        current.state = current.state;
        next.state = next.state;
        return 0;
    }
}
