/*
 * Runs when the timer fires. It broadcasts the act_ble_read_delay action through the controller's
 * application, then clears the controller's timer and task fields.
 */
package com.belvelia.snapbridge.cmruact.utils;

import android.content.Intent;

import java.util.TimerTask;

public final class BleReadDelayTask extends TimerTask {
    final BleReadDelayController controller;

    public BleReadDelayTask(BleReadDelayController bleController) {
        controller = bleController;
    }

    @Override
    public final void run() {
        Intent intent = new Intent("act_ble_read_delay");

        controller.application.sendBroadcast(intent);

        controller.delayTimer = null;
        controller.delayTask = null;
    }
}
