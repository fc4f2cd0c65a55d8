package com.belvelia.snapbridge.cmruact.ui.common;

import android.content.Intent;

import java.util.TimerTask;

/**
 * Runs on the Timer's own thread and only broadcasts the timeout action.
 */
public final class BaseActivity$8 extends TimerTask {
    final BaseActivity activity;

    public BaseActivity$8(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    @Override
    public final void run() {
        this.activity.app.sendBroadcast(new Intent("act_base_notify_timeout"));
    }
}
