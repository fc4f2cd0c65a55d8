/*
 * Turns a connection result message into a broadcast. Two message codes each map to a Wi‑Fi or
 * Bluetooth result action with a fixed message ID. The broadcast carries arg1 as the result and is
 * sent only while the app is in the foreground.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.content.Intent;
import android.os.Message;

/**
 * Broadcasts Wi-Fi and Bluetooth connection results.
 */
final class ConnectionNotifyHandler implements CommandHandler {

    @Override
    public final int handle(LSBackgroundService service, ServiceState ss, ServiceState ps, Message msg, Object obj) {

        // An empty action marks a code that has nothing to broadcast, and the check below relies
        // on it. Every code other than the two connection cases, including unknownName and
        // untitled, ends without any effect.
        String action = "";
        int messageId = 0;

        switch (msg.what) {
            case android.R.string.yes:
                action = "act_service_res_connect_wifi";
                messageId = 20040;
                break;

            case android.R.string.dialog_alert_title:
                action = "act_service_res_connect_bt";
                messageId = 20041;
                break;

            case android.R.string.unknownName:
            case android.R.string.untitled:
                // Empty string action — no broadcast sent
                action = "";
                break;

            default:
                // Empty string action — no broadcast sent
                break;
        }

        if (!action.equals("")) {
            if (service.isAppForeground()) {
                Intent intent = new Intent(action);
                intent.putExtra("act_service_key_message_id", messageId);
                intent.putExtra("act_service_key_ret", msg.arg1);
                service.sendBroadcast(intent);
                service.batteryLevel = 100;
            }
        }

        return 0;
    }
}
