/*
 * Clears the PTP manager's auto transfer list and returns 0, leaving both state objects unchanged.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.os.Message;

/**
 * Calls joinCamera.
 */
final class JoinCameraHandler implements CommandHandler {

    @Override
    public final int handle(LSBackgroundService service, ServiceState ss, ServiceState ps, Message msg, Object obj) {
        service.ptpManager.clearAutoTransferList();
        return 0;
    }
}
