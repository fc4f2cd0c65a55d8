/*
 * Cancel-button handler for a ProgressTask. It interrupts the task's worker thread when one is
 * set, then sets the task's cancelled flag.
 */
package com.belvelia.snapbridge.cmruact.utils;

import android.content.DialogInterface;

public final class ProgressCancelListener implements DialogInterface.OnClickListener {
    final ProgressTask owner;

    public ProgressCancelListener(ProgressTask progressTask) {
        owner = progressTask;
    }

    public final void onClick(DialogInterface dialog, int which) {
        ProgressTask current = owner;

        if (null != current.worker) {
            current.worker.interrupt();
        }
        current.cancelled = true;
    }
}
