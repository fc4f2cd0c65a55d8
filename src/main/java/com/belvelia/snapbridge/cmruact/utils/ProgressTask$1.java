package com.belvelia.snapbridge.cmruact.utils;

import android.content.DialogInterface;

public final class ProgressTask$1 implements DialogInterface.OnClickListener {
    final ProgressTask owner;

    public ProgressTask$1(ProgressTask progressTask) {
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
