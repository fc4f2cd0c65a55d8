/*
 * Only asks the PTP manager for the auto transfer list, leaves both states untouched, and returns
 * 0.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.os.Message;

/**
 * Calls releaseCamera.
 */
final class ReleaseCameraHandler implements CommandHandler {

    @Override
    public final int handle(LSBackgroundService service, ServiceState ss, ServiceState ps, Message msg, Object obj) {
        service.ptpManager.requestAutoTransferList();
        return 0;
    }
}
