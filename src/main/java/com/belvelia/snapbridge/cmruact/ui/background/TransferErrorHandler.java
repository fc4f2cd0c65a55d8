/*
 * After a failed transfer, posts a message with argument 0 and sets lState to 11 unless cState is
 * 7. In that case it asks for the alternate PTP connect route instead. It always returns 0.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.os.Message;

final class TransferErrorHandler implements ResultHandler {
    @Override
    public final int handle(LSBackgroundService service, ServiceState lState,
                            ServiceState cState, Message msg, Object obj) {
        if (cState.state != 7) {
            service.postToHandler(262149,
                    0, 0, Integer.valueOf(0));
            lState.state = 11;
        } else {
            service.reqPtpConnectRouteAlt(lState);
        }
        return 0;
    }
}
