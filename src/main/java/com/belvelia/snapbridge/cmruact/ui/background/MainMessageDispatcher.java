package com.belvelia.snapbridge.cmruact.ui.background;

import android.os.Message;

final class MainMessageDispatcher implements ResultHandler {
    MainMessageDispatcher() {
    }

    public final int handle(LSBackgroundService lSBackgroundService, ServiceState serviceState, ServiceState serviceState2, Message message, Object obj) {
        // Looks up by event code and the current BLE state; a pair with no handler returns 6.
        CommandHandler slot = EventCodeTable.getSlot(EventCodeTable.toEventCode(message.what), lSBackgroundService.transferState.state);
        if (slot != null) {
            // Passes mainState and transferState, not the states given to this method.
            return slot.handle(lSBackgroundService, lSBackgroundService.mainState, lSBackgroundService.transferState, message, obj);
        }
        return 6;
    }
}
