/*
 * Holds one lazily created shared instance with public state flags, a timer, a timer task and an
 * application reference. The class itself never reads or changes them, so any use of them happens
 * outside this class.
 */
package com.belvelia.snapbridge.cmruact.utils;

import com.belvelia.snapbridge.cmruact.ui.common.LSApplication;

import java.util.Timer;
import java.util.TimerTask;

public final class BleReadDelayController {
    private static BleReadDelayController instance = null;

    public boolean isBusy = false;
    public boolean isPaused = false;
    public boolean isRunning = false;
    public boolean isReady = false;
    public boolean isEnabled = false;
    public boolean isPending = false;
    public boolean isCanceled = false;

    public Timer delayTimer = null;
    public TimerTask delayTask = null;
    public LSApplication application = null;

    private BleReadDelayController() {
    }

    public static BleReadDelayController getInstance() {
        if (null == instance) {
            instance = new BleReadDelayController();
        }
        return instance;
    }
}
