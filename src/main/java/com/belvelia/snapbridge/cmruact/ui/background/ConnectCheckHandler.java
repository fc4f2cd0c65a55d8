package com.belvelia.snapbridge.cmruact.ui.background;

import android.os.Message;

/**
 * Sets state to NOP, schedules the pairing timer if needed and posts a follow-up message.
 */
final class ConnectCheckHandler implements CommandHandler {

    @Override
    public final int handle(LSBackgroundService service, ServiceState ss, ServiceState ps, Message msg, Object obj) {
        ss.state = 0;
        ps.state = 0;

        // The pairing timer starts only when the pairing state is 0 and auto transfer is nonzero.
        if (service.serviceBinder.getPairingState() == 0) {
            if (service.serviceBinder.getAutoTransferSetting() != 0) {
                service.setPairingTimer(true);
            }
        }

        // Posted after the reset, so both states are already 0.
        service.postToHandler(android.R.string.defaultVoiceMailAlphaTag, 0, 0, null);

        return 0;
    }
}
