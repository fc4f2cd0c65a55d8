/*
 * After a failed auto-connect, clears the pairing state. Unless retryConnectAbortFlag is set, it
 * returns the next state to 0 and broadcasts auto-connect end (id 20057) with result 1.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.content.Intent;
import android.os.Message;

final class ResAutoConnectFailedHandler implements CommandHandler {
    ResAutoConnectFailedHandler() {
    }

    @Override
    public final int handle(LSBackgroundService service, ServiceState current, ServiceState next, Message msg, Object arg) {
        service.bleManager.resetPairingState();
        if (!service.retryConnectAbortFlag) {
            next.state = 0;

            Intent intent1 = new Intent("act_service_notify_ble_auto_connect_end");
            intent1.putExtra("act_service_key_message_id", 20057);
            intent1.putExtra("act_service_key_ret", 1);
            service.sendBroadcast(intent1);

            // Only a disconnect not started from the UI stops the notification timer and starts
            // the pairing timer.
            if (!service.bleDisconnectGui) {
                service.setNotificationTimer(Boolean.FALSE);
                service.setPairingTimer(Boolean.TRUE);
            }
        }
        return 0;
    }
}
