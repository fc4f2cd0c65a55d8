/*
 * Handles a camera disconnect. It resets pairing, readiness and the auto-transfer timer and tells
 * a foreground UI. It then either reports the disconnect or, under auto-connect, starts a
 * reconnect.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.content.Intent;
import android.os.Message;

final class NotifyDisconnectStateHandler implements CommandHandler {
    NotifyDisconnectStateHandler() {
    }

    @Override
    public final int handle(LSBackgroundService service, ServiceState current, ServiceState next, Message msg, Object arg) {
        new StringBuilder("notifyDisconnectState mIsBleDisconnectGui:").append(service.bleDisconnectGui)
                .append(", mIsAutoConnect:").append(service.autoConnect)
                .append(", mRetryConnectAbortFlag:").append(service.retryConnectAbortFlag);
        service.bleManager.resetPairingState();
        service.cameraReady = false;
        service.setAutoTransferTimer(Boolean.FALSE);

        // Skipped when the disconnect was started from the UI; the battery level is reset to 100
        // only alongside this broadcast.
        if (!service.bleDisconnectGui && service.isAppForeground()) {
            Intent intent1 = new Intent("act_service_notify_camera_disconnect");
            intent1.putExtra("act_service_key_message_id", 20047);
            intent1.putExtra("act_service_key_ret", 0);
            service.sendBroadcast(intent1);
            service.batteryLevel = 100;
        }

        // 自動接続モードがONの場合は内部に接続処理をおこなう
        if (service.bleDisconnectGui || !service.autoConnect || service.retryConnectAbortFlag) {
            // An arg2 of 1 suppresses the BLE disconnect broadcast.
            if (msg.arg2 != 1) {
                Intent intent = new Intent("act_service_notify_ble_camera_disconnect");
                intent.putExtra("act_service_key_message_id", 20028);
                intent.putExtra("act_service_key_ret", 0);
                service.sendBroadcast(intent);
            }
            current.state = current.state;
            next.state = next.state;
        } else if (!service.isMainStateConnected() && service.serviceBinder.getConnectionState() != 0) {
            service.postToHandler(65539, 0, 0, 1);
            next.state = 1;
            service.setNotificationTimer(Boolean.TRUE);
        }
        // Cleared on every path, so the flag affects only this one disconnect.
        service.bleDisconnectGui = false;
        return 0;
    }
}
