/*
 * Reports a finished connect. With connectRetryFlag 1 it broadcasts msg.arg1 as the result;
 * otherwise it posts 262150 and starts auto import when that preference is 1. connectRetryFlag is
 * cleared in both cases.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.content.Intent;
import android.os.Message;

final class ConnectResultHandler implements ResultHandler {
    ConnectResultHandler() {
    }

    @Override
    public final int handle(LSBackgroundService bgSvc, ServiceState state, ServiceState next, Message msg, Object attached) {
        if (1 == bgSvc.connectRetryFlag) {
            String action;
            int eventCode;
            // Route 2 uses the _bt action with code 20041. Any other route uses the _wifi action
            // with 20040.
            if (2 == bgSvc.connectRoute) {
                action = "act_service_res_connect_bt";
                eventCode = 20041;
            } else {
                action = "act_service_res_connect_wifi";
                eventCode = 20040;
            }
            Intent intent = new Intent(action);
            intent.putExtra("act_service_key_message_id", eventCode);
            intent.putExtra("act_service_key_ret", msg.arg1);
            bgSvc.sendBroadcast(intent);
        } else {
            bgSvc.postToHandler(262150, 0, 0, Integer.valueOf(0));
            if (1 == bgSvc.getIntPref("act_key_auto_import_picture")) {
                bgSvc.ptpManager.startAutoImport();
            }
        }
        bgSvc.connectRetryFlag = 0;
        return 0;
    }
}
