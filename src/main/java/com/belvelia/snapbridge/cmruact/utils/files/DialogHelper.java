/*
 * Builds and shows one-button alert dialogs while holding the screen orientation and the
 * application's notifications steady. When the context is an Activity, showing a dialog locks its
 * orientation, and if its application is an LSApplication it also calls disableNotify; dismissing
 * the dialog undoes both. The four show methods differ only in title, plus a message in
 * showFailure, and all go through showDialog.
 */
package com.belvelia.snapbridge.cmruact.utils.files;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;

import com.belvelia.snapbridge.cmruact.ui.common.LSApplication;
import com.belvelia.snapbridge.sb360170.R;

public final class DialogHelper {

    public final Context context;
    final Activity activity;
    final LSApplication app;

    /**
     * activity and app stay null for a non-Activity context or a different Application class,
     * which makes the later lock and unlock steps no-ops.
     */
    public DialogHelper(Context context) {
        this.context = context;
        if (context instanceof Activity) {
            activity = (Activity) context;
            final Application application = activity.getApplication();
            app = application instanceof LSApplication ? (LSApplication) application : null;
        } else {
            activity = null;
            app = null;
        }
    }

    private void lockOrientation() {
        if (null != activity) activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    private void lockApp() {
        if (null != app) app.disableNotify();
    }

    public final void showAlert() {
        showDialog(new AlertDialog.Builder(context)
                .setTitle(R.string.AM_6023)
                .setPositiveButton(R.string.I_4717, null), null);
    }

    public final void showFailure() {
        showDialog(new AlertDialog.Builder(context)
                        .setTitle(R.string.AM_6021)
                        .setMessage(R.string.AM_6022)
                        .setPositiveButton(R.string.I_4717, null),
                null);
    }

    public final void showWarning() {
        showDialog(new AlertDialog.Builder(context)
                .setTitle(R.string.AM_6011)
                .setPositiveButton(R.string.I_4717, null), null);
    }

    public final void showInfo() {
        showDialog(new AlertDialog.Builder(context)
                .setTitle(R.string.AM_6012)
                .setPositiveButton(R.string.I_4717, null), null);
    }

    /**
     * Locking happens before the dialog appears. The dismiss handler first forwards to the
     * caller's listener if one is given, then restores unspecified orientation and calls
     * refreshNotify, so each show pairs with one unlock.
     */
    public final void showDialog(AlertDialog.Builder builder, final DialogInterface.OnDismissListener dismissListener) {
        lockOrientation();
        lockApp();
        final AlertDialog dialog = builder
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (null != dismissListener) dismissListener.onDismiss(dialog);
                        if (null != activity) activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        if (null != app) app.refreshNotify();
                    }
                })
                .setCancelable(true)
                .show();
        // The builder made the dialog cancelable, so Back still closes it, but a tap outside does
        // not.
        dialog.setCanceledOnTouchOutside(false);
    }

}
