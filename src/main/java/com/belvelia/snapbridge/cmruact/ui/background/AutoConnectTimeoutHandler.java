/*
 * Ends an automatic connection attempt. It sets the pairing and notification timers according to
 * autoConnect, broadcasts the end with msg.arg1 as the result code, and resets the state passed as
 * the third argument to 0.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.content.Intent;
import android.os.Message;

final class AutoConnectTimeoutHandler implements CommandHandler {
    @Override // com.belvelia.snapbridge.cmruact.ui.background.CommandHandler
    public final int handle(final LSBackgroundService lsBackgroundService, ServiceState serviceState, ServiceState state, Message msg, Object msgExtra) {
        // With autoConnect on, the notification timer stops and the pairing timer is switched on;
        // with it off, both timers stop.
        if (lsBackgroundService.autoConnect) {
            lsBackgroundService.setNotificationTimer(Boolean.FALSE);
            lsBackgroundService.setPairingTimer(Boolean.TRUE);
        } else {
            lsBackgroundService.setPairingTimer(Boolean.FALSE);
            lsBackgroundService.setNotificationTimer(Boolean.FALSE);
        }

        Intent intent = new Intent("act_service_notify_ble_auto_connect_end");
        intent.putExtra("act_service_key_message_id", 20057);
        intent.putExtra("act_service_key_ret", msg.arg1);
        lsBackgroundService.sendBroadcast(intent);

        // Resets the third parameter, state, not serviceState.
        state.state = 0;
        return 0;
    }
}
