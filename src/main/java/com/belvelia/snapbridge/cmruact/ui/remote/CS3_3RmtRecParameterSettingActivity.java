/*
 * Shows the REC parameter settings list: two rows carry switches, three rows open detail screens,
 * and one row resets the parameters on the camera. Each change is queued on cameraSession as a
 * 4118 command, with a device id in params and one data byte. Answers come back as broadcasts to
 * PtpDataReceiver, which is registered once hasLocationPermission runs. On a 4118 answer for 54049
 * or 54055, the receiver calls postNfcTagEvent and then processNextRequest. The reset runs in
 * ResponseWaitTask, which blocks for up to five seconds on responseLatch until the receiver counts
 * it down, then reports the outcome in a dialog.
 */
package com.belvelia.snapbridge.cmruact.ui.remote;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;

import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.OperationPacket;
import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.Transaction;
import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.ui.common.SettingBaseActivity;
import com.belvelia.snapbridge.cmruact.ui.widget.ProgressDialog2;
import com.belvelia.snapbridge.cmruact.utils.DialogOrientationLock;
import com.belvelia.snapbridge.cmruact.utils.codec.SettingIds;
import com.belvelia.snapbridge.sb360170.R;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * CS3-3 リモート撮影 RECパラメーター設定画面クラス.
 */
public class CS3_3RmtRecParameterSettingActivity extends SettingBaseActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * PTPIP Response結果message id.
     */
    int resultMessageId = 0;

    /**
     * Response待ちラッチ.
     */
    CountDownLatch responseLatch;

    /**
     * Registers the PTP data receiver after the base handling. The null check means a receiver
     * already held in the receiver field is kept rather than registered a second time.
     */
    @Override
    public final void hasLocationPermission() {
        super.hasLocationPermission();

        // Intentレシーバ作成
        if (receiver == null) {
            receiver = new PtpDataReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("act_service_res_ptp_data");
            registerReceiver(receiver, filter);
        }
    }

    /**
     * PTPデータを受信するレシーバ.
     */
    public final class PtpDataReceiver extends BaseActivity.BleEventReceiver {
        /**
         * The base handling runs for every broadcast, but only the PTP data action is handled
         * below. The latch at the end is counted down only when a Transaction is attached and its
         * response code is 4118 (for any device param) or -27120. Any other code returns early,
         * and a missing Transaction records M_824 and returns, so in those cases a waiting
         * ResponseWaitTask ends by its five-second timeout.
         */
        @Override
        public final void onReceive(Context context, Intent intent) {

            super.onReceive(context, intent);

            if ("act_service_res_ptp_data".equals(intent.getAction())) {

                int resultCode = intent.getIntExtra("act_service_key_ret", 0);
                StringBuilder builder = new StringBuilder();

                builder.append("SettingBaseActivity onReceive Response Arg1 = ").append(String.format("0x%04x", resultCode));

                Transaction controller = intent.getParcelableExtra("act_service_key_controller_data");
                if (controller != null) {

                    OperationPacket response = controller.response;
                    short code = response.code;
                    switch (code) {
                        // 設定系Response
                        case 4118:
                            // The first response parameter is matched against the device ids sent
                            // by setForegroundDispatch (54049), completeRequest (54055) and
                            // ResponseWaitTask (57187).
                            int device[] = response.params;
                            StringBuilder builder1 = new StringBuilder();
                            builder1.append("CS3-3 onReceive ").append(String.format("Device = 0x%x", device[0]));

                            switch (device[0]) {
                                case 54049:
                                case 54055:
                                    // Both switch rows share this path, and the order is
                                    // postNfcTagEvent first, then processNextRequest.
                                    postNfcTagEvent();
                                    processNextRequest();

                                    break;
                                case 57187:
                                    // A 4118 answer for the reset id 57187 queues a follow-up
                                    // -27120 command with no params or data. It then falls through
                                    // to the countdown below, so ResponseWaitTask is released by
                                    // this 4118 answer, not by the later -27120 one.
                                    cameraSession.enqueueCommand((short) -27120, null, null);
                                    break;
                            }
                            break;
                        // A -27120 answer does nothing here but still reaches the countdown. By
                        // then the latch is already at zero or null, and countDown on a zero latch
                        // has no effect.
                        case -27120:
                            break;
                        default:
                            // Any other response code leaves without touching the latch.
                            return;
                    }
                } else {
                    // With no Transaction, the error message id is recorded and the latch is left
                    // alone, so the task waits until its timeout.
                    resultMessageId = R.string.M_824;
                    return;
                }

                // シーケンスブロック解除
                CountDownLatch latch = responseLatch;
                // The field is copied to a local first because ResponseWaitTask sets it to null on
                // its own thread. Checking and using the same reference keeps a null from slipping
                // in between the check and countDown.
                if (latch != null) latch.countDown();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * foregroundDispatch処理指定
     *
     * @param enable true : enable, false : disable
     * @return 常にtrue
     */
    private boolean setForegroundDispatch(boolean enable) {

        // Builds a 4118 command with one param and one byte for device 54049: the byte is 1 when
        // enable is true and 0 otherwise. For example, setForegroundDispatch(false) queues param
        // 54049 with byte 0. The command is only queued here, and its answer arrives later in
        // PtpDataReceiver.
        int[] param1 = new int[1];
        byte[] data = new byte[1];

        param1[0] = 54049;

        if (enable) {
            data[0] = 1;
        } else {
            data[0] = 0;
        }

        cameraSession.enqueueCommand(
                (short) 4118,
                param1,
                data
        );

        return true;
    }

    /**
     * 設定完了要求
     *
     * @param completed : true 設定完了, false 通常時
     * @return 常にtrue
     */
    private boolean completeRequest(boolean completed) {

        // Uses the same 4118 layout as setForegroundDispatch, but for device 54055:
        // completeRequest(true) queues byte 1 and completeRequest(false) queues byte 0.
        int[] param = new int[1];
        byte[] data = new byte[1];

        param[0] = 54055;

        if (completed) {
            data[0] = 1;
        } else {
            data[0] = 0;
        }

        cameraSession.enqueueCommand(
                (short) 4118,
                param,
                data
        );

        return true;
    }

    /**
     * Three rows open their detail screens. The init row asks for confirmation first, and only the
     * positive button starts the reset. The negative button has no listener and simply closes the
     * dialog.
     */
    @Override
    public void onClick(View v) {

        Intent intent;

        switch (v.getId()) {

            case R.id.whiteBalanceFLayout:
                intent = new Intent(this, CS4_8RmtRecWhiteBalanceSettingActivity.class);
                startActivity(intent);
                break;

            case R.id.colorSettingFLayout:
                intent = new Intent(this, CS4_9RmtRecColorSettingActivity.class);
                startActivity(intent);
                break;

            case R.id.exposureOffsetFLayout:
                intent = new Intent(this, CS4_10RmtRecExposureOffsetSettingActivity.class);
                startActivity(intent);
                break;

            case R.id.initSettingFLayout:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.M_814);

                builder.setPositiveButton(R.string.I_4717, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 初期化コマンド送信とレスポンス待ち
                        ResponseWaitTask task = new ResponseWaitTask(CS3_3RmtRecParameterSettingActivity.this);
                        // An AsyncTask instance can be executed only once, so a new task is
                        // created for each confirmation. Its wait runs off the UI thread.
                        task.execute();

                    }
                });

                builder.setNegativeButton(R.string.I_4718, null);

                DialogOrientationLock.showLockedDialog(
                        builder,
                        CS3_3RmtRecParameterSettingActivity.this
                );
                break;
        }

    }

    @Override
    public void onCreate(Bundle bundle) {

        super.onCreate(bundle);

        ActionBar actionBar = getActionBar();

        setContentView(R.layout.cs3_3_rmt_rec_parameter_setting);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // アクションバーを設定
        actionBar.setTitle(R.string.I_4930);


        // Lists the same five ids, in the same order, as the first five entries of items. The last
        // (init) row has no device id.
        deviceIds = new int[]{
                54049,
                54055,
                20485,
                54056,
                20496
        };

        items = new ArrayList<SettingItem>() {
            {

                // The first two rows pass a fourth view, the Switch that onTouch handles. The next
                // three rows have only a value view, and their row layouts are the ones onClick
                // opens.
                add(new SettingItem(
                        54049,
                        4,
                        SettingIds.sceneLabels,
                        true,
                        findViewById(R.id.sceneFLayout),  // リストビュー行
                        findViewById(R.id.sceneFLayout_separator),  // セパレータ線
                        findViewById(R.id.scene_select_val),  // 値表示ビュー
                        findViewById(R.id.scene_select_setting_sw)  // スイッチ
                ));

                add(new SettingItem(
                        54055,
                        4,
                        SettingIds.dlightingLabels,
                        true,
                        findViewById(R.id.dlightingFLayout),    // リストビュー行
                        findViewById(R.id.dlightingFLayout_separator),  // セパレータ線
                        findViewById(R.id.Active_dlighting_setting_val),   // 値表示ビュー
                        findViewById(R.id.Active_dlighting_setting_sw)  // スイッチ
                ));

                add(new SettingItem(
                        20485,
                        3,
                        SettingIds.whiteBalanceLabels,
                        true,
                        findViewById(R.id.whiteBalanceFLayout),       // リストビュー行
                        findViewById(R.id.whiteBalanceFLayout_separator),   // セパレータ線
                        findViewById(R.id.white_balance_setting_val)   // 値表示ビュー

                ));

                add(new SettingItem(
                        54056,
                        3,
                        SettingIds.colorLabels,
                        true,
                        findViewById(R.id.colorSettingFLayout),       // リストビュー行
                        findViewById(R.id.colorSettingFLayout_separator),   // セパレータ線
                        findViewById(R.id.color_setting_val)   // 値表示ビュー

                ));

                add(new SettingItem(
                        20496,
                        3,
                        SettingIds.exposureOffsetLabels,
                        true,
                        findViewById(R.id.exposureOffsetFLayout), // リストビュー行
                        findViewById(R.id.exposureOffsetFLayout_separator), // セパレータ線
                        findViewById(R.id.exposure_offset_setting_val) // 値表示ビュー
                ));

                // The init row is built only from the value 5 and its row and separator views,
                // with no device id or labels.
                add(new SettingItem(5,
                        findViewById(R.id.initSettingFLayout),
                        findViewById(R.id.initSettingFLayout_separator)
                ));

            }
        };

        mode = 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        switch (menuitem.getItemId()) {
            case android.R.id.home:
                // Up closes this screen, and the item is still passed to the base method
                // afterwards.
                finish();
                break;
        }
        return super.onOptionsItemSelected(menuitem);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so coming back from a detail screen such as white balance calls
        // processNextRequest again.
        processNextRequest();
    }

    /**
     * On ACTION_DOWN the loading dialog is shown for any view. A switch row then queues the
     * opposite of its current isChecked state; for example, a checked scene switch sends
     * setForegroundDispatch(false). Returning true for every event consumes the touch, so the
     * Switch's own touch handling does not flip it.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                showLoadingDialog();

                switch (v.getId()) {

                    // Foreground Dispatch
                    case R.id.scene_select_setting_sw:
                        if (((Switch) v).isChecked()) {
                            setForegroundDispatch(false);
                        } else {
                            setForegroundDispatch(true);
                        }
                        break;

                    // 瞬時D-Lighting
                    case R.id.Active_dlighting_setting_sw:

                        if (((Switch) v).isChecked()) {
                            completeRequest(false);
                        } else {
                            completeRequest(true);
                        }
                        break;

                    default:
                        break;
                }

                break;

            default:
                break;
        }

        return true;
    }

    /**
     * RECパラメーター初期化：レスポンス待ち非同期処理
     */
    final class ResponseWaitTask extends AsyncTask<Void, Void, Integer> {

        /**
         * プログレスダイアログ.
         */
        ProgressDialog2 progressDialog;
        /**
         * Used for the dialogs built in onPreExecute and onPostExecute, which run on the main
         * thread.
         */
        final CS3_3RmtRecParameterSettingActivity activity;

        ResponseWaitTask(CS3_3RmtRecParameterSettingActivity activity) {
            this.activity = activity;
        }

        /*
         * (非 Javadoc)
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected final Integer doInBackground(Void[] params) {

            /* 別スレッドで動作 */

            // Response待ちラッチ作成
            resultMessageId = 0;
            // The latch is created before the command is queued, so an answer that arrives at once
            // already finds it. A count of one is enough because the receiver counts down on the
            // first 4118 or -27120 answer.
            responseLatch = new CountDownLatch(
                    1
            );

            // RECパラメーター初期化コマンド送信
            cameraSession.enqueueCommand(
                    (short) 4118,
                    new int[]{57187},
                    new byte[]{
                            2
                    }
            );

            int messageId;
            // await returns true if the count reaches zero within 5000 ms, which maps to M_823; a
            // timeout or an interruption gives M_824. For example, an answer after 1200 ms gives
            // M_823, and no answer within 5000 ms gives M_824. The latch is then set back to null,
            // so any later answer skips countDown.
            try {

                // レスポンス待ち
                if (responseLatch.await(5000, TimeUnit.MILLISECONDS)) {
                    messageId = R.string.M_823;
                } else {
                    // TIMEOUT
                    messageId = R.string.M_824;
                }

            } catch (InterruptedException e) {

                // 待機中断
                StringBuilder builder = new StringBuilder();
                builder.append("timeout ").append(e.getMessage());

                messageId = R.string.M_824;
            }

            // Response待ちラッチ解除
            responseLatch = null;

            return messageId;
        }

        /*
         * (非 Javadoc)
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected final void onPostExecute(Integer result) {

            /* UIスレッドで動作 */

            // プログレスダイアログを消す
            if (progressDialog != null) {
                // Closes the progress dialog opened in onPreExecute. It is not cancelable, so this
                // is the only place shown where it goes away.
                progressDialog.dismiss();
            }

            // doInBackground returns only M_823 or M_824, both non-zero resource ids, so the
            // result dialog appears for both outcomes.
            if (result != 0) {
                // 結果ダイアログ表示
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(result);
                // ダイアログ上OKボタン動作は処理なし
                builder.setPositiveButton(R.string.I_4717, new NoOpDialogListener(activity));
                DialogOrientationLock.showLockedDialog(builder, activity);
            }

            // Only success runs postNfcTagEvent and processNextRequest, the same pair the receiver
            // runs for switch answers. A timeout only shows its message.
            if (result == R.string.M_823) {
                activity.postNfcTagEvent();
                activity.processNextRequest();
            }
        }

        /*
         * (非 Javadoc)
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected final void onPreExecute() {

            /* UIスレッドで動作 */

            // プログレスダイアログ表示
            progressDialog = new ProgressDialog2(activity);
            // Not cancelable, so the user cannot dismiss it while the task waits up to five
            // seconds.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * AlertDialog dismisses itself when one of its buttons is pressed, so an empty onClick is
     * enough for the OK button.
     */
    final class NoOpDialogListener implements DialogInterface.OnClickListener {
        NoOpDialogListener(CS3_3RmtRecParameterSettingActivity activity) {
            this.activity = activity;
        }

        final CS3_3RmtRecParameterSettingActivity activity;

        @Override
        public final void onClick(DialogInterface dialog, int which) {
        }
    }

}
