/*
 * A timer task that, each time it runs, broadcasts the "act_base_notify_timeout" intent through
 * the given activity's application.
 */
package com.belvelia.snapbridge.cmruact.ui.common;

import android.content.Intent;

import java.util.TimerTask;

public final class TimeoutBroadcastTask extends TimerTask {
    final BaseActivity activity;

    public TimeoutBroadcastTask(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    @Override
    public final void run() {
        // Reads activity.app when the timer fires, not at construction, so app must be set by
        // then.
        this.activity.app.sendBroadcast(new Intent("act_base_notify_timeout"));
    }
}
