/*
 * Passes the message's what code and param to nisManager.putEvent and returns 6 in every case.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.os.Message;

final class StateEventHandler implements CommandHandler {
    StateEventHandler() {
    }

    @Override
    public final int handle(LSBackgroundService bgSvc, ServiceState state, ServiceState next, Message msg, Object param) {
        bgSvc.nisManager.putEvent(msg.what, param);
        return 6;
    }
}
