/*
 * Routes a message to the command handler that EventTable2 lists for its what code and the current
 * ptpState. The handler gets mainState and ptpState rather than the given states; with no handler
 * the result is 6.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.os.Message;

final class TertiaryMessageDispatcher implements ResultHandler {
    TertiaryMessageDispatcher() {
    }

    public final int handle(LSBackgroundService lSBackgroundService, ServiceState serviceState, ServiceState serviceState2, Message message, Object obj) {
        CommandHandler handler = EventTable2.getHandler(EventTable2.findMsgIndex(message.what), lSBackgroundService.ptpState.state);
        if (handler != null) {
            return handler.handle(lSBackgroundService, lSBackgroundService.mainState, lSBackgroundService.ptpState, message, obj);
        }
        return 6;
    }
}
