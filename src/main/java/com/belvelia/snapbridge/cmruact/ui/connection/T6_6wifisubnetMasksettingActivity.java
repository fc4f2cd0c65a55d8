/*
 * Edits the third octet of the camera's Wi-Fi subnet mask, limited to 0 or 255. onCreate reads the
 * current mask from the "BEFOREID_T66" extra and shows its third part. Tapping that text opens a
 * number-picker dialog, and confirming sends "255.255.<octet>.0" as operation 4118 with device
 * value 54083 through the inherited cameraSession. The screen stays open after sending, and the
 * receiver registered in onResume only reads the response.
 */
package com.belvelia.snapbridge.cmruact.ui.connection;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.OperationPacket;
import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.Transaction;
import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.ui.common.SettingBaseActivity;
import com.belvelia.snapbridge.cmruact.utils.DialogOrientationLock;
import com.belvelia.snapbridge.sb360170.R;

import java.nio.charset.StandardCharsets;

public class T6_6wifisubnetMasksettingActivity extends SettingBaseActivity
        implements View.OnClickListener {
    private ActionBar actionBar = null;
    private String ipAddress = null;
    TextView subnetIp3Text;
    /**
     * The third octet currently shown and last sent. selectedIndex is the picker position: 0 for
     * "0" and 1 for "255".
     */
    int subnetLastOctet;
    int selectedIndex;
    /**
     * Picker labels. The index into this array is what selectedIndex holds and what the OK button
     * turns back into a number.
     */
    static final String[] subnetMaskOptions = { "0", "255" };

    /**
     * For a 4118 response this receiver only reads the first parameter; it neither dismisses a
     * dialog nor finishes the screen.
     */
    public final class SubnetMaskSettingReceiver extends
            BaseActivity.BleEventReceiver {
        @Override
        public void onReceive(Context context, Intent i) {
            super.onReceive(context, i);
            String bundle_action = i.getAction();

            if ("act_service_res_ptp_data".equals(bundle_action)) {
                //受信結果取得
                int result_code = i.getIntExtra("act_service_key_ret", 0);
                StringBuilder msg = new StringBuilder();
                msg.append("SettingBaseActivity onReceive Response Arg1 = ");
                msg.append(String.format("0x%04x", Integer.valueOf(result_code)));
                //OperationPacket取得
                Transaction transaction = null;
                transaction = (Transaction) i.getParcelableExtra("act_service_key_controller_data");
                if (transaction == null) {
                    return;
                }

                OperationPacket packet = null;
                packet = transaction.response;
                if (packet.code == 4118) {
                    int[] values = packet.params;
                    StringBuilder msg_ = new StringBuilder();
                    msg_.append("T6-6 onReceive ");
                    msg_.append(String.format("Device = 0x%x", Integer.valueOf(values[0])));
                }
            }
        }
    }

    // Sends the mask "255.255.<third octet>.0" as a length-prefixed UTF-16LE string
    private boolean sendSubnetMask() {
        int[] deviceTypes = {54083};
        String subnetMask = "255.255." + subnetLastOctet + ".0";
        int charCount = subnetMask.length() + 1;
        byte[] data = new byte[charCount * 2 + 1];
        data[0] = (byte) charCount;
        byte[] maskBytes = subnetMask.getBytes(StandardCharsets.UTF_16LE);
        System.arraycopy(maskBytes, 0, data, 1, maskBytes.length);
        cameraSession.enqueueCommand((short) 4118, deviceTypes, data);
        return true;
    }


    @Override
    public void onCreate(
            Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //ビューを設定する
        setContentView(
                R.layout.t6_6_wifi_subnet_mask_setting);

        //タイトルを設定する
        actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(
                true);
        actionBar.setHomeButtonEnabled(
                true);
        actionBar.setTitle(
                R.string.I_4918);


        //ボタンの設定
        subnetIp3Text = (TextView) findViewById(R.id.subnet_ip_3_text);
        subnetIp3Text.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            this.ipAddress = intent.getStringExtra("BEFOREID_T66");
        }

        String[] ipOctets = this.ipAddress.split("\\.");
        try {
            subnetIp3Text.setText(ipOctets[2]);
            this.subnetLastOctet = Integer.parseInt(ipOctets[2]);
            this.selectedIndex = this.subnetLastOctet == 0 ? 0 : 1;
        } catch (NumberFormatException e) {
            // If the third part is not a number, the text still shows it, but subnetLastOctet and
            // selectedIndex keep their default of 0.
            StringBuilder match_text = new StringBuilder();
            match_text.append("error:format text ");
            match_text.append(ipOctets[2]);

        } catch (NullPointerException e) {
            //not success but do nothing.
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.subnet_ip_3_text: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(R.layout.numpicker_one_dialog);

                builder.setPositiveButton(R.string.I_4697, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Turns the picker position back into a number, so index 1 gives 255. The
                        // text, the field and the camera are updated together, so the next dialog
                        // opens on the value just sent.
                        int subnetValue = Integer.valueOf(subnetMaskOptions[selectedIndex]);
                        subnetIp3Text.setText(String.valueOf(subnetValue));
                        subnetLastOctet = subnetValue;
                        sendSubnetMask();
                    }
                });

                // Cancel only closes the dialog. selectedIndex may keep the unconfirmed choice,
                // but it is reset from subnetLastOctet when the dialog next opens.
                builder.setNegativeButton(R.string.I_4718, null);

                // Create the AlertDialog object
                Dialog dlg = builder.create();
                DialogOrientationLock.lockDialog(dlg, this);
                dlg.show();

                // The picker is looked up only after show(), once the dialog has inflated its
                // layout.
                NumberPicker numPicker1 = (NumberPicker) dlg
                        .findViewById(R.id.num1);
                numPicker1.setDisplayedValues(T6_6wifisubnetMasksettingActivity.subnetMaskOptions);
                numPicker1.setMaxValue(T6_6wifisubnetMasksettingActivity.subnetMaskOptions.length - 1);
                numPicker1.setMinValue(0);
                this.selectedIndex = subnetLastOctet == 0 ? 0 : 1;
                numPicker1
                        .setValue(this.selectedIndex);
                // Blocking descendant focus keeps the picker's inner text field from taking focus,
                // so values are chosen by scrolling, not typing.
                numPicker1
                        .setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                numPicker1
                        .setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                            @Override
                            public void onValueChange(NumberPicker arg0, int oldVal,
                                                      int newVal) {
                                selectedIndex = newVal;
                            }
                        });
            }
            break;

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
        if ( this.receiver == null ) {
            // The null check keeps the receiver from being registered a second time when the
            // screen resumes again.
            this.receiver = new SubnetMaskSettingReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("act_service_res_ptp_data");
            registerReceiver(
                    this.receiver,
                    intentFilter );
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

}
