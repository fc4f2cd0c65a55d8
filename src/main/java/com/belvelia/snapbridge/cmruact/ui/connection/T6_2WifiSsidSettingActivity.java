/*
 * Lets the user enter a new Wi-Fi SSID and sends it to the camera as operation 4118 with device
 * value 54072 through the inherited cameraSession. onCreate limits the field to 32 characters from
 * space through tilde and prefills it from the "BEFOREID_T62" intent extra. onClick accepts 1 to
 * 32 characters, shows a non-cancelable progress dialog and queues a length-prefixed UTF-16LE
 * payload. The receiver registered in onResume dismisses that dialog and finishes the screen when
 * the matching response arrives. Warnings go through showMessageDialog, which keeps to one message
 * at a time.
 */
package com.belvelia.snapbridge.cmruact.ui.connection;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.OperationPacket;
import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.Transaction;
import com.belvelia.snapbridge.cmruact.ui.common.SettingBaseActivity;
import com.belvelia.snapbridge.cmruact.ui.widget.ProgressDialog2;
import com.belvelia.snapbridge.cmruact.utils.DialogOrientationLock;
import com.belvelia.snapbridge.sb360170.R;

import java.nio.charset.StandardCharsets;

public class T6_2WifiSsidSettingActivity extends SettingBaseActivity implements View.OnClickListener {

    private EditText ssidInput;
    private ActionBar actionBar = null;
    private Button ssidButton;
    private String ssid;
    private AlertDialog messageDialog;
    private ProgressDialog2 progressDialog5;
    /**
     * True from building a message dialog until its OK button is pressed. The dialog cannot be
     * cancelled, so this flag blocks stacked warnings.
     */
    private boolean dialogShowing = false;

    /**
     * Shows the given string resource with a single OK button. A request made while a message is
     * open is dropped, not queued.
     */
    private void showMessageDialog(final int message) {
        if (messageDialog != null && messageDialog.isShowing()) {
            return;
        } else if (dialogShowing) {
            return;
        } else {
            dialogShowing = true;
            final AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(message);
            builder.setPositiveButton(R.string.I_4717,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialogShowing = false;
                        }
                    });
            messageDialog = builder.create();
            messageDialog.setCancelable(false);
            DialogOrientationLock.lockDialog(messageDialog, T6_2WifiSsidSettingActivity.this);
            messageDialog.show();
        }
    }


    /**
     * Runs on "act_service_res_ptp_data" broadcasts after the base receiver's own handling. A
     * broadcast without the controller data extra is ignored.
     */
    public final class SsidSettingReceiver
            extends com.belvelia.snapbridge.cmruact.ui.common.BaseActivity.BleEventReceiver {
        @Override
        public void onReceive(Context context, Intent i) {
            super.onReceive(context, i);
            String bundle_action = i.getAction();

            if ("act_service_res_ptp_data".equals(bundle_action)) {
                //受信結果取得
                int result = i.getIntExtra("act_service_key_ret", 0);
                StringBuilder msg = new StringBuilder();
                msg.append("SettingBaseActivity onReceive Response Arg1 = ");
                msg.append(String.format("0x%04x", result));
                Transaction transaction = null;
                transaction = (Transaction) i.getParcelableExtra("act_service_key_controller_data");
                if (transaction == null) {
                    return;
                }

                OperationPacket packet = null;
                packet = transaction.response;
                // Only a 4118 response whose first parameter is 54072, the value sent from
                // onClick, is acted on.
                if (packet.code == 4118) {
                    int[] values = packet.params;
                    StringBuilder msg_ = new StringBuilder();
                    msg_.append("T6-2SSID onReceive ");
                    msg_.append(String.format("Device = 0x%x", Integer.valueOf(values[0])));
                    int ctls = values[0];
                    if (ctls == 54072) {
                        ProgressDialog2 progressDialog = T6_2WifiSsidSettingActivity.this.progressDialog5;
                        // Finishing happens only if the progress dialog is up, that is, while a
                        // request from this screen is pending.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            finish();
                        }
                    }
                }
            }
        }
    }


    @Override
    public void onCreate(
            Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //ビューを設定する
        setContentView(
                R.layout.t6_2_wifi_ssid_setting);

        //アクションバーの基本設定を行う
        this.actionBar = getActionBar();
        this.actionBar.setDisplayHomeAsUpEnabled(
                true);
        this.actionBar.setHomeButtonEnabled(
                true);
        this.actionBar.setTitle(
                R.string.I_4914);


        //ボタンの設定
        this.ssidButton = (Button) findViewById(R.id.ssid_btn);
        this.ssidInput = (EditText) findViewById(R.id.ssid_et);

        //設定処理中ダイアログ
        this.progressDialog5 = new ProgressDialog2(this);
        this.progressDialog5.setCancelable(false);
        // The length filter runs first and trims input to 32 characters. The second filter then
        // accepts or rejects what remains.
        InputFilter[] filterArray = new InputFilter[2];
        filterArray[0] = new InputFilter.LengthFilter(32);
        filterArray[1] = new InputFilter() {
            // Remembers the last rejected text so a repeat of the same input does not raise the
            // warning again.
            private CharSequence previousText;

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.toString().equals("")) {
                    return "";
                }
                // The whole inserted text must be characters from space through tilde. Otherwise
                // the empty string is returned and nothing is inserted; for example, typing "ü"
                // leaves the field unchanged.
                if (source.toString().matches("[ -~]+$")) {
                    return source;
                } else {
                    if (previousText == null || !previousText.toString().equals(source.toString())) {
                        previousText = source;
                        showMessageDialog(R.string.M_826);
                    }
                }
                return "";
            }
        };
        ssidInput.setFilters(filterArray);

        //設定前iDの取得と設定
        Intent intent = getIntent();
        this.ssidButton.setOnClickListener(this);
        if (intent != null) {
            // The prior SSID fills the field and the ssid field, and the extra is removed
            // afterwards. Setting the text still passes through the filters set above.
            if (intent.hasExtra("BEFOREID_T62")) {
                ssid = intent.getStringExtra("BEFOREID_T62");
                this.ssidInput.setText(intent.getStringExtra("BEFOREID_T62"));
                intent.removeExtra("BEFOREID_T62");
            } else {
                this.ssidInput.setText("");
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        //ブロードキャストレシーバ設定
        if (this.receiver == null) {
            this.receiver = new SsidSettingReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("act_service_res_ptp_data");
            registerReceiver(
                    this.receiver,
                    intentFilter);
        }
    }

    @Override
    public boolean onOptionsItemSelected(
            MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(
                item);
    }

    @Override
    public void onClick(
            View v) {
        switch (v.getId()) {
            case R.id.ssid_btn: {
                ssid = this.ssidInput.getText().toString();
                int message = 0;
                // Any length from 1 to 32 is accepted here, unlike the password screen's minimum
                // of 8. Empty input yields M_951; non-ASCII input of a valid length yields M_826.
                if (ssid.length() > 0 && ssid.length() <= 32) {
                    if (!ssid.matches("[ -~]+$")) message = R.string.M_826;
                } else {
                    message = R.string.M_951;
                }
                if (message == 0) {
                    //SSID変更
                    //通信中ダイアログ開始
                    this.progressDialog5.show();

                    // Payload: character count (including terminator) followed by the UTF-16LE text
                    int[] deviceTypes = {54072};
                    // The count byte includes one slot for the terminator. For "Cam", charCount is
                    // 4 and data is 9 bytes: data[0] is 4, bytes 1 to 6 hold the text, and bytes 7
                    // and 8 stay zero. Because the text is ASCII, each character takes two
                    // UTF-16LE bytes.
                    int charCount = ssid.length() + 1;
                    byte[] data = new byte[charCount * 2 + 1];
                    data[0] = (byte) charCount;
                    byte[] ssidBytes = ssid.getBytes(StandardCharsets.UTF_16LE);
                    System.arraycopy(ssidBytes, 0, data, 1, ssidBytes.length);
                    // No reply is awaited here; SsidSettingReceiver reacts when the camera's
                    // response is broadcast.
                    cameraSession.enqueueCommand((short) 4118, deviceTypes, data);

                } else {
                    showMessageDialog(message);
                }
                break;
            }
            default: {

                break;
            }
        }
    }

    public boolean onTouchEvent(final MotionEvent motionMotionEvent) {
        InputMethodManager inputManager;
        switch (motionMotionEvent.getAction()) {

            // A touch not consumed by any view hides the soft keyboard before normal handling
            // continues.
            case MotionEvent.ACTION_DOWN:
                inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(ssidInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                break;
        }

        return super.onTouchEvent(motionMotionEvent);
    }
}
