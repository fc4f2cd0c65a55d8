package com.belvelia.snapbridge.cmruact.ui.connection;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.OperationPacket;
import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.Transaction;
import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.ui.common.SettingBaseActivity;
import com.belvelia.snapbridge.cmruact.ui.widget.ProgressDialog2;
import com.belvelia.snapbridge.cmruact.utils.DialogOrientationLock;
import com.belvelia.snapbridge.sb360170.R;

import java.nio.charset.StandardCharsets;

public class T6_2CopyrightInfoSettingActivity extends SettingBaseActivity implements View.OnClickListener {
    private final String tag = "T6_2Copyright";
    private EditText copyrightEditText;
    private String copyrightText;
    private Button copyrightButton;
    private ProgressDialog2 waitDialog;

    private String title;
    private int titleResId;
    private String comment;
    private String message;

    private ActionBar actionBar = null;
    private Dialog alertDialog;
    /**
     * dialogShowing stays true from the moment a warning is built until its OK button is pressed,
     * so a second warning is never stacked on the first.
     */
    private boolean dialogShowing = false;

    private static int mapTitleToMessage(int titleResId) {
        switch(titleResId) {
            case R.string.I_5183:
            case R.string.I_5184:
                return R.string.M_894;
            case R.string.I_5181:
                return R.string.M_895;
            default:
                return R.string.M_896;
        }
    }

    /**
     * Shows a non-cancelable alert with the given text. It returns early while the previous alert
     * is still on screen or dialogShowing is set, and only the OK button clears the flag.
     */
    private void forwardToService(String s) {
        if (alertDialog != null && alertDialog.isShowing()) {
            return;
        }
        if(dialogShowing) return;
        dialogShowing = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(s);
        builder.setPositiveButton(R.string.I_4717, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int id) {
                dialogShowing = false;
            }
        });
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        DialogOrientationLock.lockDialog(alertDialog,this);
        alertDialog.show();
    }

    /**
     * Reads the message from resources so that it follows the current titleResId; onCreate and
     * onRestart both call it.
     */
    private void updateMessage() {
        message = getResources().getString(mapTitleToMessage(titleResId));
    }

    @Override
    public void onClick(View view) {
        String str;
        switch(view.getId()) {
            case R.id.copyright_btn:
                copyrightText = copyrightEditText.getText().toString();
                // only printable ASCII characters are accepted
                if (copyrightText.length() != 0 && !copyrightText.matches("[ -~]+$")) {
                    // matches passes only when the whole text lies in 0x20 to 0x7E. Empty text
                    // skips the check and is sent as an empty string.
                    forwardToService(message);
                } else {
                    // The progress dialog stays up until ResponseReceiver sees the set reply, and
                    // that same reply is what ends this screen.
                    waitDialog.show();
                    String PTPCode = "No PTP Command";
                    int[] params = new int[1];//there is only one parameter in this PTP code at most
                    byte[] data;
                    // The count includes a terminating null. For example, "AB" gives length 3 and
                    // the 7-byte buffer {3, 'A', 0, 'B', 0, 0, 0}, whose last two bytes stay zero
                    // from array initialisation. The 16-character cap keeps the count within one
                    // byte.
                    int length = copyrightText.length() + 1;
                    data = new byte[1 + length * 2];//1 is for the length of string
                    // first byte describe the length of string
                    data[0] = (byte) length;
                    //copy value from string to data[]
                    byte[] temp = copyrightText.getBytes(StandardCharsets.UTF_16LE);
                    System.arraycopy(temp, 0, data, 1, temp.length);

                    if (titleResId == R.string.I_5184) {
                        params[0] = 20511;
                        PTPCode = "ePTP_NK_PROP_COPYRIGHT_INFO";
                    } else if (titleResId == R.string.I_5183) {
                        params[0] = 57188;
                        PTPCode = "ePTP_NK_PROP_AUTHOR_INFO";
                    } else if (titleResId == R.string.I_5181) {
                        params[0] = 57172;
                        PTPCode = "ePTP_NK_PROP_USER_COMMENT";
                    }
                    this.cameraSession.enqueueCommand( // Setデバイスプロパティ(1個)
                            (short) 0x1016,
                            params,
                            data
                    );
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.t6_2_copyright_info_setting);
        // setup actionBar
        actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        copyrightEditText = (EditText) findViewById(R.id.copyright_et);
        copyrightButton = (Button) findViewById(R.id.copyright_btn);
        waitDialog = new ProgressDialog2(this);
        waitDialog.setCancelable(false);
        copyrightButton.setOnClickListener(this);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing TITLE ends the screen before anything else uses the id.
            titleResId = intent.getIntExtra("TITLE", -1);
            if(titleResId == -1) {
                finish();
                return;
            }
            title = getString(titleResId);
            if(intent.hasExtra("COMMENT")) {
                comment = intent.getStringExtra("COMMENT");
                // The extra is removed after it is read, so later reads of this intent no longer
                // find it.
                intent.removeExtra("COMMENT");
            }
        } else {
            finish();
        }
        updateMessage();
        // The filters run in array order: the 16-character cap first, then the character check on
        // whatever the cap lets through.
        InputFilter[] filterArray = {
                new InputFilter.LengthFilter(16/* 16 specify the length for all characters */),
                new InputFilter() {
                    CharSequence lastCharSequence;
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // An empty source means an edit that removes text, so it is let through.
                        if (source.toString().equals("")) { // delete all characters
                            return "";
                        }

                        if (source.toString().matches("[ -~]+$")) { // permission
                            return source;
                        } else {
                            // The warning appears only when the rejected text differs from the
                            // last rejected text, so the same input filtered again does not raise
                            // it twice.
                            if (lastCharSequence == null || !lastCharSequence.toString().equals(source.toString())) {
                                lastCharSequence = source;
                                forwardToService(message);
                            }
                            return "";
                        }
                    }
                }
        };
        copyrightEditText.setFilters(filterArray);
        actionBar.setTitle(title);
        if (comment != null) {
            // setText also passes through the filters, so a preset comment longer than 16
            // characters is cut, and one with other characters is dropped with a warning.
            copyrightEditText.setText(comment);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        // Returning to this screen recomputes the warning text and applies the title again.
        super.onRestart();
        updateMessage();
        actionBar.setTitle(title);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registers only while no receiver is held, so repeated resumes keep one registration.
        if (receiver == null) {
            // Registering to the Event Receiver
            receiver = new ResponseReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("act_service_res_ptp_data");
            this.registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reception result received Broadcast
     */
    public final class ResponseReceiver extends BaseActivity.BleEventReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            if ("act_service_res_ptp_data".equals(intent.getAction())) {
                int ret = intent.getIntExtra("act_service_key_ret",0); //are return value

                new StringBuilder("SettingBaseActivity onReceive Response Arg1 = ").append(String.format("0x%04x",ret));

                Transaction transaction = intent.getParcelableExtra("act_service_key_controller_data");

                if(transaction == null)
                    return;

                OperationPacket response = transaction.response;

                final int code = response.code; //are command

                // Only set replies (0x1016) are handled here.
                if (code == 0x1016) //check code
                {
                    int[] params = response.params; //are response value

                    new StringBuilder("T6-2Copyright onReceive ").append(String.format("Device = 0x%x",params[0]));
                    // The reply must name one of the three property codes this screen writes.
                    // Finishing only while the progress dialog is up ties closing the screen to a
                    // submit from this screen.
                    if (params[0] == 20511 || params[0] == 57172 || params[0] == 57188) {
                        if (waitDialog != null && waitDialog.isShowing()) {
                            waitDialog.dismiss();
                            finish();
                        }
                    }
                }
            }
        }
    }
}
