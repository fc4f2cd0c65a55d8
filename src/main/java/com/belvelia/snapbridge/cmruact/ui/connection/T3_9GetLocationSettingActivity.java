/*
 * Shows one camera switch, property 0xD334, and toggles it on touch. A touch shows a loading
 * dialog and sends the opposite of the switch state as a one-byte 0x1016 command. The Switch and
 * its label are flipped only when ResponseReceiver sees a 0x1016 response naming 0xD334, and that
 * response also closes the dialog. The receiver is registered from hasLocationPermission, and
 * onResume continues the queued requests.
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

public class T3_9GetLocationSettingActivity extends SettingBaseActivity implements View.OnTouchListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();

        setContentView(R.layout.t3_9_get_location_setting);

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.I_4843);

        // The single property this screen reads and writes; it also keys the SettingItem below.
        deviceIds = new int[]{
                0xD334
        };

        items = new ArrayList<SettingItem>()
        {
            {
                // Binds the switch row with the label table onOffAltLabels5; the receiver later
                // finds the value view and the switch again by id.
                add(new SettingItem(0xD334, 4, SettingIds.onOffAltLabels5, true,
                        findViewById(R.id.get_location_setting),
                        findViewById(R.id.get_location_setting_separator),
                        findViewById(R.id.get_location_value),
                        findViewById(R.id.get_location_sw)));
            }
        };
        mode = 0;
    }

    @Override
    public final void hasLocationPermission() {
        super.hasLocationPermission();

        // Registers the receiver only once, even when this callback runs again.
        if (receiver == null) {
            receiver = new ResponseReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("act_service_res_ptp_data");
            registerReceiver(receiver, filter);
        }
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
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Only ACTION_DOWN sends a command; returning true consumes every event, so the Switch
        // never toggles on touch and waits for the camera's reply.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            showLoadingDialog();
            if (((Switch) v).isChecked()) {
                setForegroundDispatch(false);
            } else {
                setForegroundDispatch(true);
            }
        }
        return true;
    }

    /**
     * Sends 1 for on and 0 for off as the single data byte, with 0xD334 as the only parameter.
     */
    private void setForegroundDispatch(boolean on) {
        int code = 0xD334;
        byte[] param = new byte[1];
        if (on) {
            param[0] = 1;
        } else {
            param[0] = 0;
        }
        cameraSession.enqueueCommand((short)0x1016, new int[] {code}, param);
    }

    public final class ResponseReceiver extends BaseActivity.BleEventReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {

            super.onReceive(context, intent);
            Transaction transaction;
            int requestCode;

            if ("act_service_res_ptp_data".equals(intent.getAction())) {
                int result = intent.getIntExtra("act_service_key_ret", 0);
                transaction = intent.getParcelableExtra("act_service_key_controller_data");
                if (transaction == null) {
                    return;
                }
                OperationPacket operationPacket = transaction.response;
                requestCode = operationPacket.code;

                // Only 0x1016 responses are handled here; values read with 0x1015 are left to the
                // base class.
                switch (requestCode) {
                    case 0x1016:
                        int code = operationPacket.params[0];

                        // A matching reply inverts the switch: checked becomes unchecked with
                        // label I_4890, otherwise it becomes checked with I_4889.
                        if(code == 0xD334) {
                            TextView textView = ((TextView)findViewById(R.id.get_location_value));
                            if(((Switch)findViewById(R.id.get_location_sw)).isChecked()) {
                                ((Switch)findViewById(R.id.get_location_sw)).setChecked(false);
                                textView.setText(R.string.I_4890);
                            } else {
                                ((Switch)findViewById(R.id.get_location_sw)).setChecked(true);
                                textView.setText(R.string.I_4889);
                            }
                            // Closes the loading dialog that onTouch opened.
                            hideLoadingDialog();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
