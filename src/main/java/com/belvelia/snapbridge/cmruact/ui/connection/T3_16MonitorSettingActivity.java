/*
 * Shows the monitor settings screen, with a switch row and two rows that open sub-screens.
 * Touching the switch does not change it directly: a loading dialog appears, and a command goes to
 * the camera asking for the opposite of the switch's current state. When the camera replies for
 * that property, the receiver flips the switch, changes the summary text and hides the dialog. The
 * switch therefore changes only after the camera has answered.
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

import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.OperationPacket;
import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.Transaction;
import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.ui.common.SettingBaseActivity;
import com.belvelia.snapbridge.cmruact.utils.codec.SettingIds;
import com.belvelia.snapbridge.sb360170.R;

import java.util.ArrayList;

/**
 * MONITOR SETTING Activity
 */
public class T3_16MonitorSettingActivity extends SettingBaseActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Packs one property id and a one-byte value into a single set command, 0x01 for true and 0x00
     * for false; it always returns true, and the result is never read here.
     */
    private boolean setForegroundDispatch(final boolean curVal) {
        int[] ids = { 54090 };
        byte[] values = new byte[]{ (byte) 0 };

        if (curVal) {
            values[0] = 0x01;
        } else {
            values[0] = 0x00;
        }
        cameraSession.enqueueCommand((short) 4118, ids, values);

        return true;
    }


    /**
     * Listens for PTP response broadcasts and updates the switch row once the camera answers a set
     * command for property 54090.
     */
    public final class MonitorResponseReceiver extends BaseActivity.BleEventReceiver {

        public MonitorResponseReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            Transaction transaction;

            super.onReceive(context, intent);

            if ("act_service_res_ptp_data".equals(intent.getAction())) {

                int key = intent.getIntExtra("act_service_key_ret", 0);
                StringBuilder sb = new StringBuilder();
                sb.append("SettingBaseActivity onReceive Response Arg1 = ");
                sb.append(String.format("0x%04x", Integer.valueOf(key)));

                transaction = intent.getParcelableExtra("act_service_key_controller_data");
                // A broadcast without a transaction is ignored.
                if (transaction == null) {
                    return;
                }
                OperationPacket responsePacket = transaction.response;
                int responseId = responsePacket.code;
                switch (responseId) {
                    case 4118:
                        int[] params = responsePacket.params;
                        StringBuilder sb5 = new StringBuilder();
                        sb5.append("T3-16 onReceive ");
                        sb5.append(String.format("Device = 0x%x", Integer.valueOf(params[0])));
                        switch (params[0]) {
                            // The switch is flipped no matter what the reply holds: if it was
                            // checked, it becomes unchecked with summary I_4890, and otherwise it
                            // becomes checked with I_4889.
                            case 54090:

                                Switch sw = (Switch) findViewById(R.id.image_preview_sw);
                                if(sw.isChecked()) {
                                    sw.setChecked(false);
                                    ((TextView)findViewById(R.id.image_preview_summary)).setText(R.string.I_4890);
                                } else
                                {
                                    sw.setChecked(true);
                                    ((TextView)findViewById(R.id.image_preview_summary)).setText(R.string.I_4889);
                                }
                                // Closes the loading dialog that onTouch opened before sending the
                                // command.
                                hideLoadingDialog();
                                break;
                            default:
                        }
                    default:
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;

        switch (v.getId()) {
            case R.id.photo_info_parent:
                intent = new Intent(this, T4_16PhotoInfoActivity.class);
                startActivity(intent);
                break;

            case R.id.brightness_parent:
                intent = new Intent(this, T4_11BrightnessActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        setContentView(R.layout.t3_16_moniter_setting);
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(R.string.I_5016);
        }

        // These three property ids match the first argument of the three SettingItem entries
        // below.
        deviceIds = new int[] {
                54090,
                54091,
                54092 };
        // Each item ties a property id to its row views; the switch row also gets its Switch, and
        // the brightness row has no SettingIds key.
        items = new ArrayList<SettingItem>() {{
            add(new SettingItem(54090, 4, SettingIds.IMAGE_PREVIEW, true,
                    findViewById(R.id.image_preview_setting), findViewById(R.id.image_preview_setting_separator), findViewById(R.id.image_preview_summary), findViewById(R.id.image_preview_sw)));
            add(new SettingItem(54091, 3, null, true,
                    findViewById(R.id.brightness_parent), findViewById(R.id.brightness_separator), findViewById(R.id.brightness_summary)));
            add(new SettingItem(54092, 3, SettingIds.PHOTO_INFO, true,
                    findViewById(R.id.photo_info_parent), findViewById(R.id.photo_info_separator), findViewById(R.id.photo_info_summary)));
        }};

        mode = 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on each resume, after the base-class onResume.
        processNextRequest();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // finish() runs first, and the event is still passed to the base class.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // Only ACTION_DOWN sends a command, so one tap sends one request.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            showLoadingDialog();

            // The touched view is cast to Switch, so this listener must be attached only to a
            // Switch; the value sent is the inverse of the current state.
            final boolean curVal = ((Switch) view).isChecked();
            if (curVal) {
                setForegroundDispatch(false);
            } else {
                setForegroundDispatch(true);
            }
        }

        // Returning true consumes every touch event, so the Switch never toggles itself and only
        // the receiver changes it.
        return true;
    }

    @Override
    public final void hasLocationPermission() {
        super.hasLocationPermission();
        // The receiver is registered at most once per activity instance.
        if (receiver == null) {
            receiver = new MonitorResponseReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("act_service_res_ptp_data");
            registerReceiver(receiver, filter);
        }
    }
}
