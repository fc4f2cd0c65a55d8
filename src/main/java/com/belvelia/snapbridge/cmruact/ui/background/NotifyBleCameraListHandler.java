/*
 * Broadcasts the BLE manager's device names as a camera-list notification tagged with message id
 * 20022, passing the incoming arg1 through as the result code; neither state is changed.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.content.Intent;
import android.os.Message;

final class NotifyBleCameraListHandler implements CommandHandler {
    NotifyBleCameraListHandler() {
    }

    @Override
    public final int handle(LSBackgroundService service, ServiceState current, ServiceState next, Message msg, Object arg) {
        Intent intent = new Intent("act_service_notify_camera_list");
        intent.putExtra("act_service_key_camera_list", service.bleManager.getDeviceNames());
        intent.putExtra("act_service_key_message_id", 20022);
        // arg1 is copied untouched, so receivers see whatever result code the sender put in the
        // message.
        intent.putExtra("act_service_key_ret", msg.arg1);
        service.sendBroadcast(intent);
        current.state = current.state;
        next.state = next.state;
        return 0;
    }
}
