/*
 * Shows the camera's Wi-Fi settings and sends edits to them. onCreate lists six property codes in
 * deviceIds and binds each one to its row views in items. onResume calls processNextRequest and
 * registers ResponseReceiver, which stores each 0x1015 (PTP GetDevicePropValue) reply in dataCache
 * and valueCache under its property code. Most rows open an editor screen and pass it the text
 * currently shown. The channel row instead picks a number and sends a 0x1016 set command itself,
 * and the security method reply (54073) decides whether the pass phrase row is enabled and
 * clickable.
 */
package com.belvelia.snapbridge.cmruact.ui.connection;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.OperationPacket;
import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.Transaction;
import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.ui.common.SettingBaseActivity;
import com.belvelia.snapbridge.cmruact.ui.widget.SingleNumberPickerDialog;
import com.belvelia.snapbridge.cmruact.utils.DialogOrientationLock;
import com.belvelia.snapbridge.cmruact.utils.codec.SettingIds;
import com.belvelia.snapbridge.sb360170.R;

import java.util.ArrayList;

public class T5_7WifiSettingActivity extends SettingBaseActivity
        implements View.OnClickListener {

    private ActionBar actionBar = null;

    /**
     * Runs the base class handling first, then reads the cached security method bytes for 54073.
     * It depends on that reply already being in dataCache, and it checks only the first byte.
     */
    @Override
    public final void hasLocationPermission(){
        super.hasLocationPermission();

        // security method 0 means no pass phrase
        byte[] data = dataCache.get(54073);
        if (data[0] == 0) {
            TextView password = (TextView) findViewById(R.id.pass_phrase_value_text);
            password.setText("");
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is set through actionBarTitle, which is fetched before setContentView, while
        // the Up flags are set through actionBar; both come from getActionBar on the same
        // activity.
        ActionBar actionBarTitle = getActionBar();
        setContentView(R.layout.t5_7_wifi_setting);

        // setup actionBar
        actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBarTitle.setTitle(R.string.I_4907);

        // The codes are decimal: 54073 is 0xd339 and 54081 is 0xd341, the value the channel picker
        // sends in onClick.
        deviceIds = new int[] {
                54072, // SSID
                54073, // security method
                54080, // pass phrase
                54081, // channel
                54083, // DHCP IP address
                54082, // DHCP server IP address
        };

        // Each SettingItem takes the property code, the value 3, an optional label table (only the
        // security method has one, SettingIds.twoLevelLabelsC), a flag, and the row, separator and
        // value views. The last view is the one whose text onClick reads back.
        items = new ArrayList<SettingItem>() {
            {
                add(new SettingItem(54072, 3, null, true, findViewById(R.id.ssid_setting), findViewById(R.id.ssid_setting_separator), findViewById(R.id.ssid_text)));
                add(new SettingItem(54073, 3, SettingIds.twoLevelLabelsC, true, findViewById(R.id.security_method_setting), findViewById(R.id.security_method_setting_separator), findViewById(R.id.security_method_text)));
                add(new SettingItem(54080, 3, null, true, findViewById(R.id.pass_phrase_setting), findViewById(R.id.pass_phrase_setting_separator), findViewById(R.id.pass_phrase_value_text)));
                add(new SettingItem(54081, 3, null, true, findViewById(R.id.channel_setting_main), findViewById(R.id.channel_setting_separator), findViewById(R.id.channel_text)));
                add(new SettingItem(54083, 3, null, true, findViewById(R.id.dhcp_ip_setting), findViewById(R.id.dhcp_ip_setting_separator), findViewById(R.id.dhcp_ip_3_text)));
                add(new SettingItem(54082, 3, null, true, findViewById(R.id.dhcp_server_ip_setting), findViewById(R.id.dhcp_server_ip_setting_separator), findViewById(R.id.dhcp_server_ip_text)));

            }
        };

        mode = 0;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch(item.getItemId()) {
            // Up finishes this screen, and the item is still passed on to the base class.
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
    public void onResume() {
        super.onResume();

        processNextRequest();

        // Registers only while no receiver is held, so repeated resumes keep a single registration
        // for act_service_res_ptp_data as long as receiver is not reset.
        if (receiver == null) {
            // Registering to the Event Receiver
            receiver = new ResponseReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("act_service_res_ptp_data");
            this.registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onClick(View view) {
        // intent is left null only on the default path, which returns before startActivity. The
        // channel case also returns early, because it changes the value in place through a dialog.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.ssid_setting:
                intent = new Intent(this, T6_2WifiSsidSettingActivity.class);
                String ssid = ((TextView)findViewById(R.id.ssid_text)).getText().toString();
                // The current SSID travels as BEFOREID_T62, the same key the pass phrase row uses;
                // the two DHCP rows use BEFOREID_T66 and BEFOREID_T67.
                intent.putExtra("BEFOREID_T62", ssid);
                break;
            case R.id.security_method_setting:
                intent = new Intent(this , T6_3WifiSecurityMethodSettingActivity.class);
                break;
            case R.id.pass_phrase_setting:
                intent = new Intent(this, T6_2WifiPasswordSettingActivity.class);
                String password = ((TextView)findViewById(R.id.pass_phrase_value_text)).getText().toString();
                intent.putExtra("BEFOREID_T62", password);
                break;
            case R.id.channel_setting_main:
                String channelValue = ((TextView)findViewById(R.id.channel_text)).getText().toString();
                // The channel text must be a decimal integer, because parseInt turns it into the
                // picker's starting value.
                SingleNumberPickerDialog dialog = new SingleNumberPickerDialog(T5_7WifiSettingActivity.this, Integer.parseInt(channelValue));
                dialog.listener = new SingleNumberPickerDialog.OnNumberSetListener() {
                    @Override
                    public void onNumberSet(int selectedTime) {
                        // The label is updated at once, before the camera has answered the set
                        // command.
                        String selectedStr = String.valueOf(selectedTime);
                        ((TextView)findViewById(R.id.channel_text)).setText(selectedStr);
                        int[] params = new int[1];
                        // 0xd341 equals 54081, the channel code listed in deviceIds.
                        params[0] = 0xd341; // Channel w
                        // The value goes out as a two-byte little-endian number with the high byte
                        // zero; for example, channel 11 becomes {0x0B, 0x00}.
                        byte[] data = new byte[2];
                        data[0] = (byte)selectedTime;
                        data[1] = 0x00;
                        cameraSession.enqueueCommand( // Setデバイスプロパティ(1個)
                                (short) 0x1016,
                                params,
                                data
                        );
                    }
                };
                DialogOrientationLock.lockDialog(dialog,this);
                dialog.show();
                return;
            case R.id.dhcp_ip_setting:
                intent = new Intent(this, T6_6wifisubnetMasksettingActivity.class);
                String dhcpIp = ((TextView)findViewById(R.id.dhcp_ip_3_text)).getText().toString();
                intent.putExtra("BEFOREID_T66", dhcpIp);
                break;
            case R.id.dhcp_server_ip_setting:
                intent = new Intent(this, T6_7WifiDhcpServerIpSettingActivity.class);
                String serverDhcpIp = ((TextView)findViewById(R.id.dhcp_server_ip_text)).getText().toString();
                intent.putExtra("BEFOREID_T67", serverDhcpIp);
                break;
            default:
                return;
        }
        startActivity(intent);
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

                // Without a transaction there is nothing to cache, so the broadcast is ignored.
                Transaction transaction = intent.getParcelableExtra("act_service_key_controller_data");

                if(transaction == null)
                    return;

                OperationPacket response = transaction.response;
                byte[] inData = transaction.data.payload;

                final int code = response.code; //are command

                // Only get-property replies (0x1015) are handled here; the 0x1016 replies to the
                // channel set command fall through.
                if(code == 0x1015) //check code
                {
                    int[] params = response.params; //are response value

                    new StringBuilder("T5-7 onReceive ").append(String.format("Device = 0x%x", params[0]));

                    // The payload is cloned before caching, so the cache holds its own copy of the
                    // bytes.
                    final byte[] data = inData.clone();
                    dataCache.put(params[0],  data);
                    valueCache.put(params[0], ret);

                    // A zero first byte for the security method disables the pass phrase row and
                    // both of its texts and removes its click listener. Any other value re-enables
                    // them and sets this activity as the listener again.
                    if (params[0] == 54073) {
                        if(data[0] == 0x00) {

                            findViewById(R.id.pass_phrase_setting).setEnabled(false);
                            findViewById(R.id.pass_phrase_text).setEnabled(false);
                            findViewById(R.id.pass_phrase_value_text).setEnabled(false);
                            findViewById(R.id.pass_phrase_setting).setOnClickListener(null);

                        } else {

                            findViewById(R.id.pass_phrase_setting).setEnabled(true);
                            findViewById(R.id.pass_phrase_text).setEnabled(true);
                            findViewById(R.id.pass_phrase_value_text).setEnabled(true);
                            findViewById(R.id.pass_phrase_setting).setOnClickListener(T5_7WifiSettingActivity.this);

                        }
                    }
                }
            }
        }
    }
}
