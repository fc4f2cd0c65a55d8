/*
 * Shows a looping introduction video and, on the button tap, starts connecting to the camera named
 * in the request_camera_name extra. The result arrives in onConnectCameraCompletion, which either
 * shows a PairingFailureDialog or stores the camera name and date and opens the next screen chosen
 * from the caller extra. A device-model check turns on extra guarding. connectingRequested marks a
 * connection in flight, a receiver for ACTION_CLOSE_SYSTEM_DIALOGS reports disconnection while it
 * is set, and onStop, onRestart and isReconnecting read it. isFirstPairing is computed in onCreate
 * and handed to the next screen.
 */
package com.belvelia.snapbridge.cmruact.ui.connection.pairing;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.VideoView;

import com.belvelia.snapbridge.cmruact.ui.camera.CameraTopActivity;
import com.belvelia.snapbridge.cmruact.ui.common.NkLConnectCameraActivity;
import com.belvelia.snapbridge.cmruact.ui.connection.ConnectionTopActivity;
import com.belvelia.snapbridge.cmruact.ui.etc.NkLInfoSettingsActivity;
import com.belvelia.snapbridge.sb360170.R;

import java.util.Date;

/* ========================================
 * 接続構成：かんたん接続説明画面
 * ======================================== */
public class PairingIntroductionActivity extends NkLConnectCameraActivity {

    /**
     * This is kept so onResume can avoid restarting the video while the failure dialog is showing.
     */
    private PairingFailureDialog failureDialog = null;
    /**
     * This is the playback position in milliseconds, saved in onPause and restored in onResume.
     */
    private int videoPosition = 0;
    /**
     * Set in onCreate from PairingHistory and passed on through FirstPairingExtra.
     */
    private boolean isFirstPairing = false;

    /** NFCガード：接続要求中かの判定値。
     * 接続要求時に設定し、接続完了時に解除する。
     */
    private boolean connectingRequested = false;

    /* --------------------------------------------------
     * NFCガード用変数
     * 受信対象ACTION_CLOSE_SYSTEM_DIALOGS
     * -------------------------------------------------- */
    private BroadcastReceiver systemDialogReceiver = null;

    // Video view
    VideoView introductionVideo;

    /* --------------------------------------------------
     * override
     * -------------------------------------------------- */

    @Override
    public final void onConnectCameraCompletion(Boolean requireShowingMessageDialog) {
        super.onConnectCameraCompletion(requireShowingMessageDialog);

        // NFCガード：接続イベントをもって接続中→非接続中に遷移させる
        if (tryAcquireNfcGuard()) {
            connectingRequested = false;
        }

        // A false argument is treated as failure here: the dialog is shown, and no name, date or
        // navigation follows.
        if (!requireShowingMessageDialog) {
            this.failureDialog = new PairingFailureDialog(PairingIntroductionActivity.this);
            this.failureDialog.dialog.show();
            return;
        }

        this.setCameraName(this.getCameraName());

        // The connection time is stored against the current camera name.
        final Date now = new Date();
        this.setDateSetting(this.getCameraName(), now);

        // Next activity
        Intent nextIntent = null;
        // 誘導フロー別処理
        final String strCheck_Call_Activity = this.getIntent().getStringExtra(
                "PairingCalledActivity");
        // Only the two known caller values pick a target; a null or unknown value falls back to
        // ConnectionTopActivity.
        if (strCheck_Call_Activity != null) {
            if (strCheck_Call_Activity.equals("CameraTopActivity")) {
                nextIntent = new Intent(this.getApplicationContext(), CameraTopActivity.class);
            }
            else if (strCheck_Call_Activity.equals("NkLInfoSettingsActivity")) {
                nextIntent = new Intent(this.getApplicationContext(), NkLInfoSettingsActivity.class);
            }
        }
        if (nextIntent == null) {

            nextIntent = new Intent(this.getApplicationContext(), ConnectionTopActivity.class);
        }
        FirstPairingExtra.setFirstPairingFlag(nextIntent, this.isFirstPairing);
        // With CLEAR_TOP, if the target already exists in the task, the screens above it,
        // including this pairing flow, are removed.
        nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(nextIntent);
        overridePendingTransition(R.anim.act_open_enter_anim, R.anim.act_open_exit_anim);
        return;
    }

    @Override
    public final boolean isReconnecting() {
        // While this screen's own connect request is outstanding, it reports not reconnecting,
        // whatever the superclass state.
        if (true == connectingRequested) {
            return false;
        }
        return super.isReconnecting();
    }

    public void onClick(final View v) {
        // The video is paused even when the method then returns early for a missing name, and it
        // is not restarted here.
        this.introductionVideo.pause();

        final String name;
        name = this.getIntent().getStringExtra("request_camera_name");
        // A null or empty name leaves nothing to connect to, so no connection starts and the
        // button stays enabled.
        if (null == name || 0 >= name.length()) {
            return;
        }
        if (null != v) {
            if (R.id.pairing_introduction_button == v.getId()) {
                v.setEnabled(false);    // 一度押して画面遷移までに何度もボタンが押されないようにする。
            }
        }

        this.setCameraName2(name);

        // NFCガード：接続直前を接続中に書き換える
        if (tryAcquireNfcGuard() && app != null) {
            connectingRequested = true;
        }

        this.startConnectCamera();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_pairing_introduction);

        // Setup ActionBar
        final ActionBar ab = this.getActionBar();
        if (null != ab) {
            ab.setDisplayHomeAsUpEnabled(true);
            this.setupActionBarTitle();
        }

        // ビデオサイズを動的に変更する
        this.introductionVideo = (VideoView)this.findViewById(R.id.pairing_introduction_videoview);
        int videoWidth = 0;
        if (this.introductionVideo != null) {
            /* ディスプレイの実サイズから横幅を取得 */
            WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
            Display disp = wm.getDefaultDisplay();
            android.graphics.Point outSize = new Point();
            disp.getRealSize(outSize);
            // Real size does not subtract window decorations, so the width is the full screen
            // width in the current orientation.
            videoWidth = outSize.x;
        }
        /* ビデオサイズを横幅 videoWidth を基準に 600x480 の比率に合わせる */
        int videoHeight = (videoWidth * 480) / 600;
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(videoWidth, videoHeight);
        this.introductionVideo.setLayoutParams(layoutParams);

        // かんたん接続の履歴が無い場合
        isFirstPairing = PairingHistory.isLastPairingDateEmpty(this);

        this.introductionVideo = (VideoView)this.findViewById(R.id.pairing_introduction_videoview);
        // The video is addressed as an android.resource URI built from the package name and a
        // fixed numeric resource id.
        final String videoPath = "android.resource://" + this.getPackageName() + "/2131492868";
        this.introductionVideo.setVideoPath(videoPath);
        this.introductionVideo.start();
        // Seeking to 0 and starting again on completion makes the video loop.
        this.introductionVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                introductionVideo.seekTo(0);
                introductionVideo.start();
            }
        });

        // NFCガード：対象機種でのみ有効となる。
        if (tryAcquireNfcGuard()) {
            // The receiver is registered only on the guarded model and is unregistered in
            // onDestroy.
            systemDialogReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // ACTION_CLOSE_SYSTEM_DIALOGSのIntentを受け取った際の処理
                    if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS) && connectingRequested) {
                        // It reacts only while a connect request is outstanding, and the inherited
                        // connectListOpen value is passed as is.
                        onPtpDisconnected(connectListOpen);
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(systemDialogReceiver, filter);
        }

    }

    @Override
    public void onDestroy() {
        // NFCガード：後片付け
        if (systemDialogReceiver != null) {
            // The null check is needed because the receiver exists only on the guarded model;
            // clearing the field prevents a second unregister.
            unregisterReceiver(systemDialogReceiver);
            systemDialogReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back and home both just finish this screen with the close animation, since
                // startCameraSearch only finishes. Returning false reports the key as not handled
                // and skips super.onKeyUp.
                this.startCameraSearch();
                return false;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.startCameraSearch();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing before reading the position makes the saved value match where playback stopped.
        this.introductionVideo.pause();
        this.videoPosition = this.introductionVideo.getCurrentPosition();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // NFCガード：再開時に接続中の場合、プログレスダイアログの再表示を行う。
        if (connectingRequested == true) {
            // 動作時のプログレスダイアログ表示
            super.showTitledProgressDialog(R.string.IDS_COMMON_CONNECTING_CAMERA, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only when the video is not playing is the saved position restored, and playback resumes
        // only if the failure dialog is not on screen.
        if (false == this.introductionVideo.isPlaying()) {
            this.introductionVideo.seekTo(this.videoPosition);
            if (null == this.failureDialog || false == this.failureDialog.dialog.isShowing()) {
                this.introductionVideo.start();
            }
        }
    }

    @Override
    public void onStart() {
        // This is set before super.onStart(), so anything the superclass reads from it during
        // start already sees false.
        this.searchEnabled = false;
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // NFCガード：接続要求中に停止した場合の処理
        if (tryAcquireNfcGuard()) {
            if (connectingRequested) {
                // Stopping mid-connect on the guarded model tells the superclass not to retain the
                // connection.
                this.setRetainConnection(false);
            }
        }
    }

    /* --------------------------------------------------
     * Not Override
     * -------------------------------------------------- */

    private void startCameraSearch() {
        finish();
        this.overridePendingTransition(R.anim.act_close_enter_anim, R.anim.act_close_exit_anim);
    }

    /* --------------------------------------------------
     * NFCガード
     * -------------------------------------------------- */
    /** かんたん接続画面へのNFCガード有効/無効を決定する。
     */
    private static boolean tryAcquireNfcGuard() {
        // Compares Build.MODEL against one fixed model string; every NFC-guard branch depends on
        // this result.
        return Build.MODEL.equals("F-04J");
    }
}
