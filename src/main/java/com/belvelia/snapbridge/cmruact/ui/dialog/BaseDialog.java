package com.belvelia.snapbridge.cmruact.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

/**
 * Base of the app's alert dialogs: the activity's orientation stays locked from prepareDialog
 * until releaseDialog, so a turn of the phone does not drop the dialog. releaseDialog may be
 * called more than once (button, then dismiss); only the first call restores.
 */
public abstract class BaseDialog {
    private Activity lockedActivity = null;
    private int savedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    protected final void prepareDialog(Context context) {
        if (context instanceof Activity) {
            this.lockedActivity = (Activity) context;
            this.savedOrientation = this.lockedActivity.getRequestedOrientation();
            this.lockedActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
    }

    protected final void releaseDialog() {
        if (this.lockedActivity != null) {
            if (!this.lockedActivity.isDestroyed()) {
                this.lockedActivity.setRequestedOrientation(this.savedOrientation);
            }
            this.lockedActivity = null;
        }
    }
}
