/*
 * Hands each request to the BLE manager's event queue; for message ids 65540 and 65542 it may also
 * wake eventQueue2 by putting 1 into it.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.os.Message;
import android.util.Log;

final class ReqBleCmdHandler implements CommandHandler {
    ReqBleCmdHandler() {
    }

    @Override
    public final int handle(LSBackgroundService service, ServiceState current, ServiceState next, Message msg, Object arg) {
        // Queued before the switch, so the manager sees every request, including the two handled
        // below.
        service.bleManager.putEvent(msg.what, arg);

        switch (msg.what) {
            case 65540:
                // eventQueue2 may be null, and the wake-up is then skipped; an interrupted put is
                // only turned into a stack-trace string.
                if (service.bleManager.eventQueue2 != null) {
                    try {
                        service.bleManager.eventQueue2.put(1);
                    } catch (InterruptedException e) {
                        Log.getStackTraceString(e);
                    }
                }
                break;

            case 65542:
                // A null arg, or any arg other than 1, marks the disconnect as UI-started. Only a
                // non-null arg other than 1 also wakes eventQueue2, and an arg of 1 changes
                // nothing here.
                if (arg == null) {
                    service.bleDisconnectGui = true;
                } else if ((Integer) arg != 1) {
                    service.bleDisconnectGui = true;
                    if (service.bleManager.eventQueue2 != null) {
                        try {
                            service.bleManager.eventQueue2.put(1);
                        } catch (InterruptedException e2) {
                            Log.getStackTraceString(e2);
                        }
                    }
                }
                break;
        }
        current.state = current.state;
        next.state = next.state;
        return 0;
    }
}
