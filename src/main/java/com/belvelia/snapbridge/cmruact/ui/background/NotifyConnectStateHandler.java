/*
 * Announces a camera connection by broadcasting a fixed notification with message id 20029 and
 * result 0; nothing is read from the incoming message, and both states stay unchanged.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.content.Intent;
import android.os.Message;

final class NotifyConnectStateHandler implements CommandHandler {
    NotifyConnectStateHandler() {
    }

    @Override
    public final int handle(LSBackgroundService service, ServiceState current, ServiceState next, Message msg, Object arg) {
        Intent intent = new Intent("act_service_notify_ble_camera_connect");
        intent.putExtra("act_service_key_message_id", 20029);
        intent.putExtra("act_service_key_ret", 0);
        service.sendBroadcast(intent);
        current.state = current.state;
        next.state = next.state;
        return 0;
    }
}
