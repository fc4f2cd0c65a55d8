/*
 * Finishes a transfer by resetting both states and the busy flag. It sets the completion
 * preference only when the auto first counter exceeds 0. It re-arms the pairing timer when the
 * pairing state is 0 and auto transfer is on, and posts 131073 when auto upload applies.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.os.Message;

/**
 * Handler for completion of a transfer.
 */
final class TransferCompleteHandler implements CommandHandler {

    @Override
    public final int handle(LSBackgroundService service, ServiceState ss, ServiceState ps, Message msg, Object obj) {

        ss.state = 0;
        ps.state = 0;

        if (service.ptpManager.autoTransferCounts.firstCount > 0) {
            service.setIntPref("act_key_transfer_all_comp", 1);
        }

        service.transferStatus.busy = false;

        if (service.serviceBinder.getPairingState() == 0) {
            if (service.serviceBinder.getAutoTransferSetting() != 0) {
                service.setPairingTimer(true);
            }
        }

        if (service.shouldAutoUpload()) {
            service.postToHandler(131073, 0, 0, null);
        }

        return 0;
    }
}
