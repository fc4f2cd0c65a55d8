/*
 * Restarts auto-connect scanning only when auto-connect is on, the camera is not connected and the
 * binder's connection state is 2. It posts 65539 with payload 1, sets the next state to 1, starts
 * the notification timer and broadcasts auto-connect start (id 20056) with arg1 as the result;
 * otherwise it does nothing.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.content.Intent;
import android.os.Message;

final class ReqAutoRestartScanHandler implements CommandHandler {
    ReqAutoRestartScanHandler() {
    }

    @Override
    public final int handle(LSBackgroundService service, ServiceState current, ServiceState next, Message msg, Object arg) {
        if (service.autoConnect && !service.bleManager.isCameraConnected() && service.serviceBinder.getConnectionState() == 2) {
            service.postToHandler(65539, 0, 0, 1);
            next.state = 1;
            service.setNotificationTimer(Boolean.TRUE);

            Intent intent = new Intent("act_service_notify_ble_auto_connect_start");
            intent.putExtra("act_service_key_message_id", 20056);
            intent.putExtra("act_service_key_ret", msg.arg1);
            service.sendBroadcast(intent);
        }
        return 0;
    }
}
