/*
 * Sets the second state to 7. If waitRoute is 1, it answers with a stop broadcast carrying arg1
 * and clears waitRoute; otherwise it posts a follow-up message with zero arguments.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.content.Intent;
import android.os.Message;

/**
 * Handler for the stop PTP service response.
 */
final class StopPtpHandler implements CommandHandler {

    @Override
    public final int handle(LSBackgroundService service, ServiceState ss, ServiceState ps, Message msg, Object obj) {
        ps.state = 7;

        if (1 == service.waitRoute) {
            Intent intent = new Intent("act_service_res_stop_ptp_service");
            intent.putExtra("act_service_key_message_id", 20019);
            intent.putExtra("act_service_key_ret", msg.arg1);
            service.sendBroadcast(intent);
            service.waitRoute = 0;
        } else {
            service.postToHandler(android.R.string.defaultVoiceMailAlphaTag, 0, 0, null);
        }

        return 0;
    }
}
