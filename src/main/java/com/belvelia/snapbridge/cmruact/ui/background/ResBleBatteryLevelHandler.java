/*
 * Forwards the camera battery level only when the binder's connection state is 1, 3 or 4; in any
 * other state the response is dropped and nothing is sent.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.content.Intent;
import android.os.Message;

final class ResBleBatteryLevelHandler implements CommandHandler {
    ResBleBatteryLevelHandler() {
    }

    @Override
    public final int handle(LSBackgroundService service, ServiceState current, ServiceState next, Message msg, Object arg) {
        int state = service.serviceBinder.getConnectionState();
        if (state == 4 || state == 1 || state == 3) {
            Intent intent = new Intent("act_service_notify_ble_camera_battery");
            // The level comes from getLeastBatteryLevel on the manager rather than from the
            // incoming message.
            intent.putExtra("act_service_key_battery_level", service.bleManager.getLeastBatteryLevel());
            intent.putExtra("act_service_key_message_id", 20027);
            // arg1 is copied through as the result code.
            intent.putExtra("act_service_key_ret", msg.arg1);
            service.sendBroadcast(intent);
            StringBuilder sb = new StringBuilder("\u30d0\u30c3\u30c6\u30ea\u30fc\u6b8b\u91cf\u901a\u77e5\u7b87\u6240 SubBLEResBLEBatteryLevel -> sended Battery Intent.  BatteryLevel = ");
            sb.append(service.bleManager.getLeastBatteryLevel());
            current.state = current.state;
            next.state = next.state;
            // Runs after the broadcast and receives the original message unchanged.
            service.sendBatteryLevel(msg);
        }
        return 0;
    }
}
