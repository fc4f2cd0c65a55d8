/*
 * Shows the photo sending settings: an automatic-upload switch bound to id 54069 and a row for id
 * 54096 that opens the upload photo setting screen. A touch on the switch shows a loading dialog
 * and queues operation 4118 asking for the opposite of the switch's current state. The touch is
 * consumed, so the switch does not change yet. Only when PtpResponseReceiver gets an accepted
 * response for id 54069 does the switch flip and its label change, after which the loading dialog
 * is hidden. The receiver is registered only while the inherited receiver field is still null.
 */
package com.belvelia.snapbridge.cmruact.ui.connection;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.Transaction;
import com.belvelia.snapbridge.cmruact.ui.common.SettingBaseActivity;
import com.belvelia.snapbridge.cmruact.utils.codec.SettingIds;
import com.belvelia.snapbridge.sb360170.R;

import java.util.ArrayList;

/**
 * T4-5 Photo Sending Setting Screen
 */
public class T4_5PhotoSendSettingActivity extends SettingBaseActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Builds a one-byte payload, 1 for true and 0 for false, for id 54069 and queues it under
     * operation 4118. It always returns true after queueing.
     */
    private boolean setForegroundDispatch(boolean flag) {
        int[] ids = {54069};
        byte[] serialized = {0};
        if (flag) {
            serialized[0] = 1;
        } else {
            serialized[0] = 0;
        }
        cameraSession.enqueueCommand((short) 4118, ids, serialized);
        return true;
    }

    @Override
    public final void hasLocationPermission() {
        super.hasLocationPermission();
        // 受信処理初期化
        if (receiver == null) {
            receiver = new PtpResponseReceiver();
            IntentFilter filter = new IntentFilter();
            // This action string must match the one PtpResponseReceiver checks in onReceive, or
            // responses are never handled.
            filter.addAction("act_service_res_ptp_data");
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.upload_photo_setting:
                startActivity(new Intent(this, T5_8UploadPhotoSettingActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        setContentView(R.layout.t4_5_photography_send_setting);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.I_4899);

        /** setup deviceIds and items */
        deviceIds = new int[]{54069, 54096};

        items = new ArrayList<SettingItem>() {
            {
                // The auto-upload item also carries the value text and the switch views that the
                // response handler later updates by id.
                add(new SettingItem(54069, 4, SettingIds.AUTO_UPLOAD_IMAGE, true, findViewById(R.id.auto_upload_image), findViewById(R.id.auto_upload_image_separator),
                        findViewById(R.id.still_image_value_text), findViewById(R.id.still_image_sw)));
                add(new SettingItem(54096, 3, SettingIds.UPLOAD_PHOTO_SETTING, true, findViewById(R.id.upload_photo_setting), findViewById(R.id.upload_photo_setting_shape_line), findViewById(R.id.upload_photo_setting_value_text)));
            }
        };
        mode = 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        processNextRequest();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN sends a request. Returning true for every action consumes the gesture,
        // so the Switch never toggles itself from a touch and its state changes only in the
        // response handler.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                showLoadingDialog();

                // v must be a Switch. For example, a switch showing on sends 0 and one showing off
                // sends 1.
                if (((Switch) v).isChecked()) {
                    setForegroundDispatch(false);
                } else {
                    setForegroundDispatch(true);
                }
                break;
        }
        return true;
    }


    /** Intentの受信クラス */
    public final class PtpResponseReceiver extends BleEventReceiver {

        public PtpResponseReceiver() {
            super();
        }

        @Override
        @SuppressWarnings("IfCanBeSwitch")
        public final void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            String action = intent.getAction();
            if ("act_service_res_ptp_data".equals(action)) {
                // A missing return code defaults to 0, which never equals 8193, so such intents
                // change nothing.
                final int ret = intent.getIntExtra("act_service_key_ret", 0);

                // レスポンスパケットを解析する
                Transaction r = intent.getParcelableExtra("act_service_key_controller_data");

                // no controller data: nothing to do
                if (r == null) {
                    return;
                }
                // Only accepted (8193) responses to operation 4118 are handled; a refusal leaves
                // the switch as it was and SettingReceiver shows the error.
                if (r.response.code == 4118 && ret == 8193) {
                    // The first response parameter is read as the setting id, so params must hold
                    // at least one value.
                    int[] ids = r.response.params;
                    if (ids[0] == 54069) {
                        // The new state inverts what the switch shows rather than reading a value
                        // from the response: on becomes off with text I_4890, and off becomes on
                        // with I_4889.
                        if (((Switch) findViewById(R.id.still_image_sw)).isChecked()) {
                            ((Switch) findViewById(R.id.still_image_sw)).setChecked(false);
                            ((TextView) findViewById(R.id.still_image_value_text)).setText(R.string.I_4890);
                        } else {
                            ((Switch) findViewById(R.id.still_image_sw)).setChecked(true);
                            ((TextView) findViewById(R.id.still_image_value_text)).setText(R.string.I_4889);
                        }
                        // The loading dialog opened in onTouch is closed here, after the switch
                        // and label are updated.
                        hideLoadingDialog();
                    }
                }
            }
        }
    }

}
