/*
 * Puts both state objects back to 0 and returns 0, with no other effect on the service.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.os.Message;

/**
 * Resets state to NOP.
 */
final class ResetHandler implements CommandHandler {

    @Override
    public final int handle(LSBackgroundService service, ServiceState ss, ServiceState ps, Message msg, Object obj) {
        ss.state = 0;
        ps.state = 0;
        return 0;
    }
}
