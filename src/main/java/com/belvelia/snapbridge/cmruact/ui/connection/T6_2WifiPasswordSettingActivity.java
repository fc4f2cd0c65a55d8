/*
 * Lets the user enter a new Wi-Fi password and sends it to the camera as operation 4118 with
 * device value 54080, queued through the inherited cameraSession. onCreate sets up the input field
 * and prefills it from the "BEFOREID_T62" intent extra. onClick validates the text, shows a
 * non-cancelable progress dialog and queues a length-prefixed UTF-16LE payload. The receiver
 * registered in onResume waits for the matching response and closes the screen only while that
 * progress dialog is showing. Input problems are reported through showMessageDialog, which shows
 * one message at a time.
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

public class T6_2WifiPasswordSettingActivity extends SettingBaseActivity implements View.OnClickListener {

    private EditText passwordInput;
    private ActionBar actionBar = null;
    private Button passwordButton;
    private String password;

    private AlertDialog messageDialog;
    private ProgressDialog2 progressDialog4;

    /**
     * Set when a message dialog is built and cleared only by its OK button. Since the dialog is
     * non-cancelable, no second message can open on top of the first.
     */
    private boolean dialogShowing = false;

    /**
     * Shows a one-button message for the given string resource unless one is already up. A call
     * made while blocked is dropped, not queued.
     */
    private void showMessageDialog(final int messageId) {
        if (this.messageDialog != null && this.messageDialog.isShowing()) {
            return;
        } else if (this.dialogShowing) {
            return;
        } else {
            this.dialogShowing = true;
            final AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(messageId);
            builder.setPositiveButton(R.string.I_4717,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialogShowing = false;
                        }
                    });
            this.messageDialog = builder.create();
            this.messageDialog.setCancelable(false);
            DialogOrientationLock.lockDialog(this.messageDialog, this);
            this.messageDialog.show();
        }
    }


    /**
     * Handles "act_service_res_ptp_data" broadcasts after the base receiver has seen them. The
     * Transaction extra carries the camera's response packet.
     */
    public final class PasswordSettingReceiver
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
                // Acts only on a 4118 response whose first parameter is 54080, the value this
                // screen sends. Responses for other values are left alone.
                if (packet.code == 4118) {
                    int[] values = packet.params;
                    StringBuilder msg_ = new StringBuilder();
                    msg_.append("T6-2Pass onReceive ");
                    msg_.append(String.format("Device = 0x%x", Integer.valueOf(values[0])));
                    int ctls = values[0];
                    if (ctls == 54080) {
                        ProgressDialog2 progressDialog = T6_2WifiPasswordSettingActivity.this.progressDialog4;
                        // The showing check ties finishing to a request sent from this screen.
                        // With no request pending the dialog is hidden, so the response changes
                        // nothing.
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
                R.layout.t6_2_wifi_password_setting);

        //アクションバーの基本設定を行う
        this.actionBar = getActionBar();
        this.actionBar.setDisplayHomeAsUpEnabled(
                true);
        this.actionBar.setHomeButtonEnabled(
                true);
        this.actionBar.setTitle(
                R.string.I_4916);


        //ボタンの設定
        passwordButton = (Button) findViewById(R.id.password_btn);
        passwordInput = (EditText) findViewById(R.id.password_et);

        //設定処理中ダイアログ
        this.progressDialog4 = new ProgressDialog2(this);
        this.progressDialog4.setCancelable(false);
        // Filters run in array order, so the length filter cuts pasted text to 32 characters
        // before the character check sees it.
        InputFilter[] filterArray = new InputFilter[2];
        filterArray[0] = new InputFilter.LengthFilter(32);
        filterArray[1] = new InputFilter() {
            // The last rejected text, kept so the same rejected input does not raise the warning
            // again on later filter passes.
            private CharSequence previousText;

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // An empty source is a deletion, and returning the empty string lets it go through
                // unchanged.
                if (source.toString().equals("")) {
                    return "";
                }
                // matches() tests the whole inserted text, so one character outside space through
                // tilde rejects all of it. For example, pasting "abcé" inserts nothing, because
                // returning the empty string drops the insertion.
                if (source.toString().matches("[ -~]+$")) {
                    return source;
                } else {
                    if (previousText == null || !previousText.toString().equals(source.toString())) {
                        previousText = source;
                        showMessageDialog(R.string.M_827);
                    }
                }
                return "";
            }
        };
        passwordInput.setFilters(filterArray);

        //設定前iDの取得と設定
        Intent intent = getIntent();
        this.passwordButton.setOnClickListener(this);
        if (intent != null) {
            // A prior password, if passed in, is cut to 32 characters before display. The extra is
            // then removed so later reads of this intent find none.
            if (intent.hasExtra("BEFOREID_T62")) {
                String beforePassword = intent.getStringExtra("BEFOREID_T62");
                if (beforePassword != null && beforePassword.length() > 32) {
                    beforePassword = beforePassword.substring(0, 32);
                }
                this.passwordInput.setText(beforePassword);
                intent.removeExtra("BEFOREID_T62");
            } else {
                this.passwordInput.setText("");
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
            this.receiver = new PasswordSettingReceiver();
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
            case R.id.password_btn: {
                password = this.passwordInput.getText().toString();
                int message = 0;
                // Input is valid at 8 to 32 characters from space through tilde. message stays 0
                // only then; otherwise it holds the warning resource, and a length problem takes
                // the place of the character check.
                if (password.length() >= 8 && password.length() <= 32) {
                    if (!password.matches("[ -~]+$")) message = R.string.M_827;
                } else {
                    message = R.string.M_954;
                }
                if (message == 0) {
                    //通信中ダイアログ開始
                    this.progressDialog4.show();

                    // Payload: character count (including terminator) followed by the UTF-16LE text
                    int[] deviceTypes = {54080};
                    // The payload is one count byte followed by two bytes per character. For
                    // "abcdefgh", charCount is 9 and data is 19 bytes: data[0] is 9, bytes 1 to 16
                    // hold the text, and bytes 17 and 18 stay zero as the terminator. UTF_16LE
                    // writes no byte order mark, and the text is checked to be ASCII, so each
                    // character fills exactly two bytes. At most 32 characters gives a count of
                    // 33, which fits in the byte.
                    int charCount = password.length() + 1;
                    byte[] data = new byte[charCount * 2 + 1];
                    data[0] = (byte) charCount;
                    byte[] passwordBytes = password.getBytes(StandardCharsets.UTF_16LE);
                    System.arraycopy(passwordBytes, 0, data, 1, passwordBytes.length);
                    // The result arrives later as a broadcast, handled by PasswordSettingReceiver.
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

            // A touch that reaches the activity itself, not consumed by any view, hides the soft
            // keyboard. The event is still passed on to the superclass.
            case MotionEvent.ACTION_DOWN:
                inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(passwordInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                break;
        }

        return super.onTouchEvent(motionMotionEvent);
    }
}
