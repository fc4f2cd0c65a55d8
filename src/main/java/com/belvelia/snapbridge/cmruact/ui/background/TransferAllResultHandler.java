/*
 * Records completion in the preference and always broadcasts the all-images result with arg1 and
 * the progress payload, whether or not the app is in the foreground. It neither resets the states
 * nor touches notifications.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.content.Intent;
import android.os.Message;

/**
 * Broadcasts the result of a manual transfer of all images.
 */
final class TransferAllResultHandler implements CommandHandler {

    @Override
    public final int handle(LSBackgroundService service, ServiceState ss, ServiceState ps, Message msg, Object obj) {

        service.setIntPref("act_key_transfer_all_comp", 1);

        Intent intent = new Intent("act_service_notify_manual_transfer_all_comp");
        intent.putExtra("act_service_key_message_id", 20034);
        intent.putExtra("act_service_key_ret", msg.arg1);
        // The payload must be ProgressCounts or null, or the cast throws.
        intent.putExtra("act_service_key_transfer_prog", (ProgressCounts) obj);
        service.sendBroadcast(intent);

        return 0;
    }
}
