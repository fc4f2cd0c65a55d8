package com.belvelia.snapbridge.cmruact.ui.background;

import android.os.Message;

final class MainMessageDispatcher implements ResultHandler {
    MainMessageDispatcher() {
    }

    public final int handleMessage(LSBackgroundService lSBackgroundService, ServiceState serviceState, ServiceState serviceState2, Message message, Object obj) {
        // Looks up by event code and the current nisState; a pair with no handler returns 6.
        CommandHandler slot = EventCodeTable.getSlot(EventCodeTable.toEventCode(message.what), lSBackgroundService.nisState.state);
        if (slot != null) {
            // Passes mainState and nisState, not the states given to this method.
            return slot.handleMessage(lSBackgroundService, lSBackgroundService.mainState, lSBackgroundService.nisState, message, obj);
        }
        return 6;
    }
}
