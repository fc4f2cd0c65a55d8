/*
 * Follows the same flow as ManualTransferAllHandler, except that the completion preference is set
 * only when the manual first counter is above 0; a counter of 0 leaves the flag untouched. Both
 * states reset to 0, the result goes out by foreground broadcast or background notification, and
 * the transfer notification is cancelled.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.content.Intent;
import android.os.Message;

/**
 * Handler for completion of a transfer of all images.
 */
final class TransferAllCompleteHandler implements CommandHandler {

    @Override
    public final int handle(LSBackgroundService service, ServiceState ss, ServiceState ps, Message msg, Object obj) {

        ss.state = 0;
        ps.state = 0;

        if (service.ptpManager.manualTransferCounts.firstCount > 0) {
            service.setIntPref("act_key_transfer_all_comp", 1);
        }

        if (service.isAppForeground()) {
            Intent intent = new Intent("act_service_notify_manual_transfer_all_comp");
            // The payload must be ProgressCounts or null, or the cast throws.
            intent.putExtra("act_service_key_transfer_prog", (ProgressCounts) obj);
            intent.putExtra("act_service_key_message_id", 20034);
            intent.putExtra("act_service_key_ret", msg.arg1);
            service.sendBroadcast(intent);
        } else {
            service.showNotification("act_service_notify_manual_transfer_all_comp", null);
        }

        service.cancelTransferNotification();

        return 0;
    }
}
