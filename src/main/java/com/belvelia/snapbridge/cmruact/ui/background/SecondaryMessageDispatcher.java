package com.belvelia.snapbridge.cmruact.ui.background;

import android.os.Message;

final class SecondaryMessageDispatcher implements ResultHandler {
    SecondaryMessageDispatcher() {
    }

    public final int handle(LSBackgroundService lSBackgroundService, ServiceState serviceState, ServiceState serviceState2, Message message, Object obj) {
        // Looks up by message type and the current nisState; a pair with no handler returns
        // 6.
        CommandHandler handler = ResponseTable.getHandler(ResponseTable.mapMessageType(message.what), lSBackgroundService.nisState.state);
        if (handler != null) {
            // Passes mainState and nisState, not the states given to this method.
            return handler.handle(lSBackgroundService, lSBackgroundService.mainState, lSBackgroundService.nisState, message, obj);
        }
        return 6;
    }
}
