/*
 * Handles a result whose payload is a TransferRequest. When its listener field equals the
 * out-of-space error code, it reports this by broadcast or notification and turns off auto upload.
 * Both states are then reset to 0 and 6 is returned.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.content.Intent;
import android.os.Message;

import com.belvelia.snapbridge.cmruact.communication.nis.NisResponseHandler;

/**
 * Handler for an out-of-space result.
 */
final class OutOfSpaceHandler implements CommandHandler {

    @Override
    public final int handle(LSBackgroundService service, ServiceState ss, ServiceState ps, Message msg, Object obj) {

        // A null payload throws at the field access below, before the states are reset.
        TransferRequest request = (TransferRequest) obj;
        if (request.listener == NisResponseHandler.ErrorCode.NKL_ERROR_OUT_OF_SPACE) {
            if (service.isAppForeground()) {
                Intent intent = new Intent("act_service_notify_out_of_space");
                intent.putExtra("act_service_key_message_id", 20052);
                intent.putExtra("act_service_key_ret", msg.arg1);
                service.sendBroadcast(intent);
            } else {
                service.showNotification("act_service_notify_out_of_space", null);
            }
            service.disableAutoUpload();
        }

        // Reset state
        ss.state = 0;
        ps.state = 0;

        return 6;
    }
}
