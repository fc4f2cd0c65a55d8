/*
 * Passes true to setTimeSyncTimer only when arg1 is nonzero and a non-null BLE manager reports the
 * camera busy. An arg1 of 0, a null manager or a camera that is not busy all pass false.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.os.Message;

final class ResBleCurrentTimeHandler implements CommandHandler {
    ResBleCurrentTimeHandler() {
    }

    @Override
    public final int handle(LSBackgroundService service, ServiceState current, ServiceState next, Message msg, Object arg) {
        boolean timerStop;
        if (msg.arg1 != 0) {
            timerStop = true;
            // The null check comes first, so a missing manager yields false instead of a
            // NullPointerException.
            if (service.bleManager == null || !service.bleManager.isCameraBusy()) {
                timerStop = false;
            }
        } else {
            timerStop = false;
        }
        service.setTimeSyncTimer(timerStop);
        current.state = current.state;
        next.state = next.state;
        return 0;
    }
}
