/*
 * Builds, but does not show, an alert reporting a failed pairing, owned by the activity passed in.
 * All three outcomes (OK, the second button and cancelling) start a return screen with CLEAR_TOP
 * and NEW_TASK flags. The return screen is chosen by the owning activity's class, and each outcome
 * passes on a camera code and the caller extra read from that activity's intent. The second button
 * also opens a help URL from resources in a viewer. Callers show it through the dialog field.
 */
package com.belvelia.snapbridge.cmruact.ui.connection.pairing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.belvelia.snapbridge.sb360170.R;

/* ========================================
 * 接続失敗ダイアログ
 * ======================================== */
final class PairingFailureDialog {
    /* --------------------------------------------------
     * MEMBERS
     * -------------------------------------------------- */
    final Activity activity;
    /**
     * This is built once in the constructor; PairingIntroductionActivity shows it and checks
     * isShowing() on it.
     */
    final Dialog dialog;

    /* --------------------------------------------------
     * FUNCTIONS
     * -------------------------------------------------- */
    PairingFailureDialog(final Activity activity) {
        this.activity = activity;
        this.dialog = new AlertDialog.Builder(this.activity)
                .setMessage(R.string.IDS_ALERT_FAIL_PAIRING)
                .setPositiveButton(R.string.IDS_COMMON_OK, new android.content.DialogInterface.OnClickListener() {
                    // Worked case: from PairingCameraNameActivity the target is
                    // PairingPowerOffGuideActivity with model code 1; from any other activity it
                    // is PairingCameraMenuActivity with code 2.
                    public final void onClick(final DialogInterface dialog, final int which) {

                        final Intent intent;

                        // カメラ名入力画面のときは電源断ガイド画面にもどる。
                        if ( activity instanceof PairingCameraNameActivity )
                        {
                            intent = new Intent(activity, PairingPowerOffGuideActivity.class);
                        }

                        // それ以外はカメラ設定の入り口画面に遷移する。
                        else {
                            intent = new Intent(activity, PairingCameraMenuActivity.class);
                        }
                        // With CLEAR_TOP, if the target already exists in the task, the screens
                        // above it are removed rather than another copy being stacked.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                        // 選択カメラと呼び出し元を引き継ぐ
                        PairingCameraType cameraType = (activity instanceof PairingCameraNameActivity)?
                                PairingCameraType.KEYMISSION_360:
                                PairingCameraType.KEYMISSION_170;

                        // The code comes from the owning activity's class, not from any earlier
                        // selection, so KEYMISSION_360 is assumed whenever the owner is the camera
                        // name screen.
                        intent.putExtra("PairingSelectedCamera", cameraType
                                .modelCode);
                        // This is read from the owning activity at click time, and a null value is
                        // forwarded as null.
                        String calledActivity = activity.getIntent().getStringExtra("PairingCalledActivity");
                        intent.putExtra("PairingCalledActivity", calledActivity);

                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.act_close_enter_anim, R.anim.act_close_exit_anim);
                    }
                })
                .setNegativeButton(R.string.AI_6031, new android.content.DialogInterface.OnClickListener() {
                    // This makes the same return as the OK button, then also opens the help page.
                    public final void onClick(final DialogInterface dialog, final int which) {

                        final Intent intent;

                        // カメラ名入力画面のときは電源断ガイド画面にもどる。
                        if ( activity instanceof PairingCameraNameActivity )
                        {
                            intent = new Intent(activity, PairingPowerOffGuideActivity.class);
                        }

                        // それ以外はカメラ設定の入り口画面に遷移する。
                        else {
                            intent = new Intent(activity, PairingCameraMenuActivity.class);
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                        // 選択カメラと呼び出し元を引き継ぐ
                        PairingCameraType cameraType = (activity instanceof PairingCameraNameActivity)?
                        PairingCameraType.KEYMISSION_360:
                        PairingCameraType.KEYMISSION_170;

                        intent.putExtra("PairingSelectedCamera", cameraType.modelCode);
                        String calledActivity = activity.getIntent().getStringExtra("PairingCalledActivity");
                        intent.putExtra("PairingCalledActivity", calledActivity);

                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.act_close_enter_anim, R.anim.act_close_exit_anim);
                        // The URL comes from a string resource and opens with ACTION_VIEW in a new
                        // task, after the return screen has been started.
                        final Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.IDS_ONLINEHELP_URL)));
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent2);
                    }
                })
                .setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {     // ダイアログをキャンセルした場合
                    // Cancelling the dialog, for instance with the back key, takes the same return
                    // path as OK.
                    public final void onCancel(DialogInterface arg0) {
                        final Intent intent;

                        // カメラ名入力画面のときは電源断ガイド画面にもどる。
                        if ( activity instanceof PairingCameraNameActivity )
                        {
                            intent = new Intent(activity, PairingPowerOffGuideActivity.class);
                        }

                        // それ以外はカメラ設定の入り口画面に遷移する。
                        else {
                            intent = new Intent(activity, PairingCameraMenuActivity.class);
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                        // 選択カメラと呼び出し元を引き継ぐ
                        PairingCameraType cameraType = (activity instanceof PairingCameraNameActivity)?
                        PairingCameraType.KEYMISSION_360:
                        PairingCameraType.KEYMISSION_170;

                        intent.putExtra("PairingSelectedCamera", cameraType.modelCode);
                        String calledActivity = activity.getIntent().getStringExtra("PairingCalledActivity");
                        intent.putExtra("PairingCalledActivity", calledActivity);

                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.act_close_enter_anim, R.anim.act_close_exit_anim);
                    }
                })
                .create();
    }

}
