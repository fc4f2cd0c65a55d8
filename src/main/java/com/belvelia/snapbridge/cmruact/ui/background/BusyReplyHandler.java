/*
 * Ignores its inputs and posts message 33685505 with arg1 1 and a new active TransferRequest
 * carrying NKL_ERROR_NONE. The service state is not touched.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import com.belvelia.snapbridge.cmruact.communication.nis.NisResponseHandler;

final class BusyReplyHandler implements EventHandler {
    BusyReplyHandler() {
    }

    @Override
    public final boolean handleEvent(LSBackgroundService bgSvc, ServiceState state, int msgId, Object param, int evtId) {
        TransferRequest rawResult = new TransferRequest();
        rawResult.active = true;
        rawResult.listener = NisResponseHandler.ErrorCode.NKL_ERROR_NONE;
        bgSvc.postToHandler(33685505, 1, 0, rawResult);
        return false;
    }
}
