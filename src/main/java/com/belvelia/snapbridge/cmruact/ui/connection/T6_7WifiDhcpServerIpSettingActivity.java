/*
 * Lets the user pick the third and fourth octets of an address that begins with 192.168, and sends
 * each change to the camera at once. onCreate seeds both octets from the dotted string passed in
 * the launching intent. Tapping either text view opens a number picker. Its callback updates that
 * octet, rebuilds the full address from both stored octets and queues command 0x1016 with
 * parameter 0xD342 on the inherited camera session. A broadcast receiver, registered on the first
 * resume, listens for PTP responses and picks out those whose code is 0x1016.
 */
package com.belvelia.snapbridge.cmruact.ui.connection;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.OperationPacket;
import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.Transaction;
import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.ui.common.SettingBaseActivity;
import com.belvelia.snapbridge.cmruact.ui.widget.ThreeNumberPickerDialog;
import com.belvelia.snapbridge.cmruact.utils.DialogOrientationLock;
import com.belvelia.snapbridge.sb360170.R;

import java.nio.charset.StandardCharsets;

/**
 * DHCPサーバーIP選択画面
 */

public class T6_7WifiDhcpServerIpSettingActivity extends SettingBaseActivity
        implements View.OnClickListener {

    private ActionBar actionBar = null;
    private String previousIp = null;
    /**
     * The text views show the octets, while ip3Value and ip4Value hold them as numbers. Each
     * picker callback reads the other octet from its field, so that field has to match what the
     * user sees.
     */
    private TextView ip3Text = null, ip4Text = null;
    private int ip3Value, ip4Value;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dhcp_ip_3_text: {
                int ipAddress3 = ip3Value;
                // The picker opens on the current third octet with 255 passed as its third
                // argument; the fourth-octet picker below passes 254.
                final ThreeNumberPickerDialog ipPickerDialog = new ThreeNumberPickerDialog(this, ipAddress3, 255);
                ipPickerDialog.listener = new ThreeNumberPickerDialog.OnNumbersSetListener() {
                    @Override
                    public void onNumbersSet(int selectedNumber) {
                        ip3Text.setText(String.valueOf(selectedNumber));
                        ip3Value = selectedNumber;
                        int[] param =  new int[]{0xD342};
                        // The address is rebuilt from both stored fields; for example, third 1 and
                        // fourth 10 give 192.168.1.10.
                        String deviceName = "192.168." + String.valueOf(ip3Value) + "." + String.valueOf(ip4Value);
                        char[] chk = deviceName.toCharArray();
                        byte[] array = new byte[(chk.length + 1) * 2 + 1]; // 最後に終端(\0)を追加。
                        //文字列バイト長取得
                        array[0] = (byte) (chk.length + 1);
                        //文字列をバイト配列に入れる
                        byte[] dn = deviceName.getBytes(StandardCharsets.UTF_16LE);//UTF-16LE
                        // Copying from offset 1 keeps the count byte in place. The array is
                        // freshly allocated, so its last two bytes are already zero.
                        System.arraycopy(dn, 0, array, 1, dn.length);
                        cameraSession.enqueueCommand((short) 0x1016, param, array);
                    }
                };
                DialogOrientationLock.lockDialog(ipPickerDialog, this);
                ipPickerDialog.show();
                break;
            }
            // Same steps as the third-octet branch; only the text view, the field and the 254
            // passed to the picker differ.
            case R.id.dhcp_ip_4_text: {
                int ipAddress4 = ip4Value;
                final ThreeNumberPickerDialog ipPickerDialog = new ThreeNumberPickerDialog(this, ipAddress4, 254);
                ipPickerDialog.listener = new ThreeNumberPickerDialog.OnNumbersSetListener() {
                    @Override
                    public void onNumbersSet(int selectedNumber) {
                        ip4Text.setText(String.valueOf(selectedNumber));
                        ip4Value = selectedNumber;
                        int[] param =  new int[]{0xD342};
                        String deviceName = "192.168." + String.valueOf(ip3Value) + "." + String.valueOf(ip4Value);
                        char[] chk = deviceName.toCharArray();
                        byte[] array = new byte[(chk.length + 1) * 2 + 1]; // 最後に終端(\0)を追加。
                        //文字列バイト長取得
                        array[0] = (byte) (chk.length + 1);
                        //文字列をバイト配列に入れる
                        byte[] dn = deviceName.getBytes(StandardCharsets.UTF_16LE);//UTF-16LE
                        System.arraycopy(dn, 0, array, 1, dn.length);
                        cameraSession.enqueueCommand((short) 0x1016, param, array);
                    }
                };
                DialogOrientationLock.lockDialog(ipPickerDialog, this);
                ipPickerDialog.show();
                break;
            }
        }
    }

    /**
     * The inherited BleEventReceiver handling runs first. PTP data broadcasts are then unpacked
     * into a Transaction, and its response code is compared with the command this screen sends.
     */
    public final class PtpDataReceiver extends BaseActivity.BleEventReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            if ("act_service_res_ptp_data".equals(intent.getAction())) {
                int arg1 = intent.getIntExtra("act_service_key_ret", 0x00000000);
                Parcelable pretrans = intent.getParcelableExtra("act_service_key_controller_data");
                // A broadcast without the transaction extra is ignored.
                if (pretrans == null)
                    return;
                Transaction trans = (Transaction) pretrans;
                OperationPacket rpackage = trans.response;
                int m_ResponseResult = rpackage.code;
                // Only responses with code 0x1016 enter this branch; any other code passes through
                // with no effect.
                if (m_ResponseResult == 0x1016) {
                    int[] param = rpackage.params;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.t6_7_wifi_dhcp_server_ip_setting);


        // タイトルバーを変更する
        actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.I_4919);

        // DHCPサーバー(3/4)IP
        ip3Text = (TextView) findViewById(R.id.dhcp_ip_3_text);
        ip4Text = (TextView) findViewById(R.id.dhcp_ip_4_text);
        ip3Text.setOnClickListener(this);
        ip4Text.setOnClickListener(this);

        //前画面からのIDを受け取る
        Intent intent = getIntent();
        if (null != intent) {
            // The previous address arrives as a dotted string under the BEFOREID_T67 extra.
            previousIp = intent.getStringExtra("BEFOREID_T67");
        }

        String[] ipAddress = previousIp.trim().split("\\.");
        try {
            // The views are filled before parsing. If a part is not numeric, its view still shows
            // the raw text, while that field and any parsed after it keep their earlier values (0
            // on a fresh activity).
            ip3Text.setText(ipAddress[2]);
            ip4Text.setText(ipAddress[3]);
            ip3Value = Integer.parseInt(ipAddress[2]);
            ip4Value = Integer.parseInt(ipAddress[3]);
        } catch (NumberFormatException e) {
            new StringBuilder().append("error:format text ").append(ipAddress[2]);
        } catch (NullPointerException e) {
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // 戻るタップ
            case android.R.id.home:
                // Home closes the screen, but the return value still comes from
                // super.onOptionsItemSelected.
                finish();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * 一時停止。
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 再開。
     */
    @Override
    public void onResume() {
        super.onResume();
        // Registering only while receiver is null keeps repeated resumes from adding a second
        // registration for the same action.
        if (null == receiver) {
            receiver = new T6_7WifiDhcpServerIpSettingActivity.PtpDataReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("act_service_res_ptp_data");

            registerReceiver(receiver, filter);
        }
    }
}
