/*
 * Attaches show, cancel and dismiss listeners to a dialog so the host activity's requested
 * orientation is frozen while the dialog is open and put back afterwards.
 */
package com.belvelia.snapbridge.cmruact.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * This class locks the activity orientation while a dialog is shown.
 * The previous orientations are kept by stack-push/pop.
 */
public final class DialogOrientationLock {

    /**
     * Shared by every dialog: nested dialogs push in show order, and each dismissal pops the
     * newest saved value.
     */
    static Deque<Integer> orientationStack = new ArrayDeque<>();

    public static void showLockedDialog(AlertDialog.Builder builder, Activity parentActivity) {
        Dialog dialog = builder.create();

        lockDialog(dialog, parentActivity);

        dialog.show();
    }

    public static void lockDialog(Dialog dialog, final Activity activity) {
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public final void onShow(DialogInterface di) {
                if (false == activity.isDestroyed()) {
                    orientationStack.addLast(activity.getRequestedOrientation());
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                }
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public final void onCancel(DialogInterface di) {
                if (false == activity.isDestroyed() && orientationStack.size() > 0) {
                    // Peeks instead of popping because a cancelled dialog is then dismissed too,
                    // and onDismiss removes the value; popping here would remove one entry twice.
                    activity.setRequestedOrientation(orientationStack.peekLast());
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public final void onDismiss(DialogInterface di) {
                // The size check keeps pollLast from returning null, which would fail when unboxed
                // to an int, for instance when the activity was already destroyed at show time and
                // nothing was pushed.
                if (false == activity.isDestroyed() && orientationStack.size() > 0) {
                    activity.setRequestedOrientation(orientationStack.pollLast());
                }
            }
        });
    }
}
