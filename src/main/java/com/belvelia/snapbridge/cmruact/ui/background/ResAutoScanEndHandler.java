/*
 * Ends an auto scan. With auto-connect on, arg1 0 marks the scan done, stops the notification
 * timer, posts 65541 carrying the paired device name and sets the next state to 3. Any other arg1
 * re-arms the pairing timer and returns to state 0.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.content.Intent;
import android.os.Message;

final class ResAutoScanEndHandler implements CommandHandler {
    ResAutoScanEndHandler() {
    }

    @Override
    public final int handle(LSBackgroundService service, ServiceState current, ServiceState next, Message msg, Object arg) {
        if (service.autoConnect) {
            if (msg.arg1 == 0) {
                service.autoScanDone = true;
                service.setNotificationTimer(Boolean.FALSE);
                service.postToHandler(65541, 0, 0, service.pairedDeviceName);
                next.state = 3;
            } else {
                service.setPairingTimer(Boolean.TRUE);
                next.state = 0;
            }
        } else {
            // With auto-connect off, the end is broadcast with arg1 as the result, both timers
            // stop and the next state becomes 0.
            Intent intent = new Intent("act_service_notify_ble_auto_connect_end");
            intent.putExtra("act_service_key_message_id", 20057);
            intent.putExtra("act_service_key_ret", msg.arg1);
            service.sendBroadcast(intent);

            service.setPairingTimer(Boolean.FALSE);
            service.setNotificationTimer(Boolean.FALSE);
            next.state = 0;
        }
        return 0;
    }
}
