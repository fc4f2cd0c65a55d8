/*
 * Answers a characteristic-read request with a broadcast carrying message id 20061. Only id 1 is
 * handled: when pairing is supported and the mode can be read, it adds ret2 = 1 and the mode byte,
 * and the result becomes 0. Every other id, or a failed read, broadcasts result 1 without those
 * extras.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.content.Intent;

final class ReadCharacteristicBroadcaster implements EventHandler {
    @Override // com.belvelia.snapbridge.cmruact.ui.background.EventHandler
    public final boolean handleEvent(final LSBackgroundService lsBackgroundService, ServiceState serviceState, int message, Object paramMessage, int extra) {
        // Unboxing needs a non-null Integer; null throws NullPointerException.
        int characteristicId = (Integer) paramMessage;
        Intent rintent = new Intent("act_service_res_ble_read_characteristic");
        rintent.putExtra("act_service_key_message_id", 20061);
        int rValue = 1;

        switch (characteristicId) {
            case 1:
                if ((lsBackgroundService.bleManager.isPairingSupported()) && (lsBackgroundService.bleManager.readModeInfo() == 0)) {
                    byte mode = lsBackgroundService.bleManager.getModeCommand().mode;
                    rintent.putExtra("act_service_key_ret2", 1);
                    rintent.putExtra("act_service_key_read_characteristic", mode);
                    rValue = 0;
                }
                break;

        }

        rintent.putExtra("act_service_key_ret", rValue);
        lsBackgroundService.sendBroadcast(rintent);
        return false;
    }
}
