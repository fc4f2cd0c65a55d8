package com.belvelia.snapbridge.cmruact.ui.background;

import android.os.Message;

final class SecondaryMessageDispatcher implements ResultHandler {
    SecondaryMessageDispatcher() {
    }

    public final int handleMessage(LSBackgroundService lSBackgroundService, ServiceState serviceState, ServiceState serviceState2, Message message, Object obj) {
        // Looks up by message type and the current transferState; a pair with no handler returns
        // 6.
        CommandHandler handler = ResponseTable.getHandler(ResponseTable.mapMessageType(message.what), lSBackgroundService.transferState.state);
        if (handler != null) {
            // Passes mainState and transferState, not the states given to this method.
            return handler.handleMessage(lSBackgroundService, lSBackgroundService.mainState, lSBackgroundService.transferState, message, obj);
        }
        return 6;
    }
}
