/*
 * Shows two camera settings as switches: the connection setting 0xD346 (54086) and the power-off
 * communication setting 0xD347 (54087). A touch on either switch shows the wait dialog and queues
 * PTP operation 0x1016, asking the camera for the opposite of what the switch currently shows. The
 * switch does not move at that point. It changes only when PtpDataReceiver, registered in
 * hasLocationPermission, gets a 0x1016 reply with code 8193 (0x2001) for that property; it then
 * flips the switch, sets its text and hides the dialog. onCreate gives the base class the property
 * list and the items, and onResume calls processNextRequest.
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

public class T4_7BluetoothSettingActivity extends SettingBaseActivity
    implements View.OnTouchListener {
  // Sends the power-off communication setting (0xD347) to the camera.
  private boolean set(boolean paramBoolean) {
    // The property code goes as the one parameter of 0x1016, and code holds the one-byte new value
    // (true sends 1, false sends 0). For example, set(false) queues 0x1016 with [0xD347] and
    // payload {0}.
    int[] device = new int[]{0xD347};
    byte[] code = new byte[1];
    byte val = 0;
    {
      if (paramBoolean) {
          val = 1;
      }
    }
    code[0] = val;
    // The return value does not depend on the camera; its answer comes later as a broadcast
    // handled by PtpDataReceiver.
    cameraSession.enqueueCommand((short) 0x1016, device, code);
    return true;
  }

  // Sends the connection setting (0xD346) to the camera.
  private boolean sett(boolean paramBoolean) {
    // Works like set but for 0xD346, the property behind the connection switch; sett(true) sends
    // payload {1}.
    int[] device = new int[]{0xD346};
    byte[] code = new byte[1];
    byte val = 0;
    {
      if (paramBoolean) {
        val = 1;
      }
    }
    code[0] = val;
    cameraSession.enqueueCommand((short) 0x1016, device, code);
    return true;
  }

  @Override
  public final void hasLocationPermission() {
    super.hasLocationPermission();
    // The null check stops the receiver from being created and registered a second time if this
    // runs again.
    if (receiver == null) {
      receiver = new PtpDataReceiver();
      IntentFilter localIntentFilter = new IntentFilter();
      localIntentFilter.addAction("act_service_res_ptp_data");
      registerReceiver(receiver, localIntentFilter);
    }
  }

  @Override
  public void onCreate(Bundle paramBundle) {
    super.onCreate(paramBundle);
    ActionBar localActionBar = getActionBar();
    setContentView(com.belvelia.snapbridge.sb360170.R.layout.t4_7_bluetooth_setting);
    localActionBar.setDisplayHomeAsUpEnabled(true);
    localActionBar.setHomeButtonEnabled(true);
    localActionBar.setTitle(com.belvelia.snapbridge.sb360170.R.string.I_4901);
    // deviceIds and items name the same two properties in the same order: 0xD346 then 0xD347,
    // which are 54086 and 54087.
    deviceIds = new int[]{0xD346, 0xD347};
    items = new ArrayList<SettingItem>() {
      {
        add(new SettingItem(54086, 4, SettingIds.connectionValues, true,
                findViewById(R.id.connection_setting),
                findViewById(R.id.connection_setting_separator),
                findViewById(R.id.connection_value_text),
                findViewById(R.id.connection_sw)));
        add(new SettingItem(54087, 4, SettingIds.powerOffCommunicationValues, true,
                findViewById(R.id.power_off_comm_setting),
                findViewById(R.id.power_off_comm_setting_separator),
                findViewById(R.id.power_off_comm_value_text),
                findViewById(R.id.power_off_communication_sw)));
      }
    };
    mode = 0;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home)
      finish();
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
  public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    // 0 is MotionEvent.ACTION_DOWN, so each press sends one request; moves and releases send
    // nothing.
    if (paramMotionEvent.getAction() == 0) {
      showLoadingDialog();
      int id = paramView.getId();
      if (id == R.id.power_off_communication_sw) {
        // The request is always for the opposite of what the switch shows: a checked switch sends
        // false (0) and an unchecked one sends true (1).
        if (((Switch) paramView).isChecked())
          set(false);
        else
          set(true);
      } else if (id == R.id.connection_sw) {
        if (((Switch) paramView).isChecked())
          sett(false);
        else {
          sett(true);
        }
      }
    }
    // Returning true consumes the touch, so the switch never toggles by itself. Its state changes
    // only when the reply is handled in PtpDataReceiver.
    return true;
  }

  public final class PtpDataReceiver extends BaseActivity.BleEventReceiver
  {
    public PtpDataReceiver()
    {
      super();
    }

    @Override
    public final void onReceive(Context paramContext, Intent paramIntent)
    {
      super.onReceive(paramContext, paramIntent);
      if ("act_service_res_ptp_data".equals(paramIntent.getAction()))
      {
        // A missing extra gives 0, which never equals 8193, so no switch is changed.
        int retVal = paramIntent.getIntExtra("act_service_key_ret", 0);
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append("SettingBaseActivity onReceive Response Arg1 = ");
        localStringBuilder.append(String.format("0x%04x", new Object[] { Integer.valueOf(retVal) }));
        Transaction transaction = (Transaction)paramIntent.getParcelableExtra("act_service_key_controller_data");
        // A broadcast without a transaction changes no switch.
        if (transaction == null) {
          return;
        }
        OperationPacket res = transaction.response;
        // 4118 is 0x1016, the operation sent by set() and sett(). params[0] carries the property
        // the reply is for. Only an accepted (8193) reply flips a switch; on a refusal
        // SettingReceiver shows the error and hides the wait dialog.
        if (res.code == 4118 && retVal == 8193)
        {
          StringBuilder localStringBuilder2 = new StringBuilder();
          localStringBuilder2.append("T4-7 onReceive ");
          localStringBuilder2.append(String.format("Device = 0x%x", new Object[] { Integer.valueOf(res.params[0]) }));
          TextView textV;
          int txtIcon;
          // params[0] holds the property code from the request. 54087 is 0xD347, the power-off
          // switch, and 54086 is 0xD346, the connection switch; replies for any other property
          // change nothing here.
          if (res.params[0] == 54087) {
            // The switch is flipped rather than set from the reply, because the camera accepted
            // the opposite of what the switch showed when it was touched. The value text is then
            // set to match the new state.
            if (((Switch)T4_7BluetoothSettingActivity.this.findViewById(R.id.power_off_communication_sw)).isChecked()) {
              ((Switch)T4_7BluetoothSettingActivity.this.findViewById(R.id.power_off_communication_sw)).setChecked(false);
              textV = (TextView)T4_7BluetoothSettingActivity.this.findViewById(R.id.power_off_comm_value_text);
              txtIcon = R.string.I_4890;
              textV.setText(txtIcon);
            } else {
              ((Switch)T4_7BluetoothSettingActivity.this.findViewById(R.id.power_off_communication_sw)).setChecked(true);
              textV = (TextView)T4_7BluetoothSettingActivity.this.findViewById(R.id.power_off_comm_value_text);
              txtIcon = R.string.I_4889;
              textV.setText(txtIcon);
            }
            // The dialog shown in onTouch is hidden only after the matching switch has been
            // updated.
            T4_7BluetoothSettingActivity.this.hideLoadingDialog();
          }
          else if (res.params[0] == 54086) {
            if (((Switch)T4_7BluetoothSettingActivity.this.findViewById(R.id.connection_sw)).isChecked()) {
              ((Switch)T4_7BluetoothSettingActivity.this.findViewById(R.id.connection_sw)).setChecked(false);
              textV = (TextView)T4_7BluetoothSettingActivity.this.findViewById(R.id.connection_value_text);
              txtIcon = R.string.I_4911;
              textV.setText(txtIcon);
            } else {
              ((Switch)T4_7BluetoothSettingActivity.this.findViewById(R.id.connection_sw)).setChecked(true);
              textV = (TextView)T4_7BluetoothSettingActivity.this.findViewById(R.id.connection_value_text);
              txtIcon = R.string.I_4910;
              textV.setText(txtIcon);
            }
            T4_7BluetoothSettingActivity.this.hideLoadingDialog();
          }
        }
      }
    }
  }
}
