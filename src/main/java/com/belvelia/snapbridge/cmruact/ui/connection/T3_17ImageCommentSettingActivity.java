/*
 * Runs a camera settings screen for one on/off value (id 57171) and one text value (id 57172); the
 * text row is shown and editable only while the switch is on. A touch on the switch shows a
 * loading dialog and queues a command with code 4118 through cameraSession. A receiver, registered
 * once in hasLocationPermission, waits for "act_service_res_ptp_data" broadcasts. On a 4118
 * response it calls postNfcTagEvent and then processNextRequest. hasLocationPermission reads items
 * by position, so it depends on the list built in onCreate.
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

public class T3_17ImageCommentSettingActivity
  extends SettingBaseActivity
  implements View.OnClickListener, View.OnTouchListener
{
  /**
   * Queues a one-byte write for setting 57171 with operation code 4118: enabled gives 1 and
   * disabled gives 0. For example, setForegroundDispatch(false) enqueues (4118, {57171}, {0}).
   */
  private void setForegroundDispatch(boolean enabled)
  {
    int[] ids = { 57171 };
    byte[] values = new byte[1];
    values[0] = 0;
    if (enabled) {
      values[0] = 1;
    }
    cameraSession.enqueueCommand((short)4118, ids, values);
  }
  
  @Override
  public final void hasLocationPermission()
  {
    super.hasLocationPermission();
    // Index 1 is the 57172 text item, the second one added in onCreate. Reordering that list would
    // bind this code to the wrong item.
    SettingBaseActivity.SettingItem inputItem = items.get(1);
    // When the switch is on, the row, separator and value become VISIBLE (0), the value is
    // refreshed and the row becomes clickable. When it is off, the row and separator are GONE (8)
    // and the value is INVISIBLE (4). The click listener is also removed so a hidden row cannot
    // open the editor.
    if (((Switch)findViewById(R.id.comments_attached_setting_sw)).isChecked())
    {
      findViewById(R.id.comments_input_setting).setVisibility(0);
      findViewById(R.id.comments_input_setting_separator).setVisibility(0);
      findViewById(R.id.comments_input_setting_val).setVisibility(0);
      updateValueText(inputItem);
      findViewById(R.id.comments_input_setting).setOnClickListener(this);
    }
    else
    {
      findViewById(R.id.comments_input_setting).setVisibility(8);
      findViewById(R.id.comments_input_setting_separator).setVisibility(8);
      findViewById(R.id.comments_input_setting_val).setVisibility(4);
      findViewById(R.id.comments_input_setting).setOnClickListener(null);
    }
    // The receiver is created and registered only the first time this runs, so repeated calls
    // never register a second one.
    if (receiver == null)
    {
      receiver = new CommentReceiver();
      IntentFilter filter = new IntentFilter();
      filter.addAction("act_service_res_ptp_data");
      registerReceiver(receiver, filter);
    }
  }
  
  @Override
  public void onClick(View view)
  {
    // Only the input row opens the editor. It passes a title resource and the currently displayed
    // text as "COMMENT".
    if (view.getId() == R.id.comments_input_setting)
    {
      Intent intent = new Intent(this, T6_2CopyrightInfoSettingActivity.class);
      intent.putExtra("TITLE", R.string.I_5181);
      intent.putExtra("COMMENT", ((TextView)findViewById(R.id.comments_input_setting_val)).getText().toString());
      startActivity(intent);
    }
  }
  
  @Override
  public void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    setContentView(R.layout.t3_17_image_comment_setting);
    ActionBar actionBar = getActionBar();
    if (actionBar != null)
    {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeButtonEnabled(true);
      actionBar.setTitle(R.string.I_4667);
    }
    // Lists the same ids, in the same order, as the items built below.
    deviceIds = new int[] { 57171, 57172 };
    // Double-brace initialisation: an anonymous ArrayList subclass whose initializer calls
    // findViewById. It must therefore run after setContentView, or every view it collects would be
    // null.
    items = new ArrayList<SettingBaseActivity.SettingItem>()
    {
      {
        add(new SettingBaseActivity.SettingItem(57171, 4, SettingIds.COMMENTS_ATTACHED_VALUES, true,
            findViewById(R.id.comments_attached_setting),
            findViewById(R.id.comments_attached_setting_separator),
            findViewById(R.id.comments_attached_setting_val),
            findViewById(R.id.comments_attached_setting_sw)));
        add(new SettingBaseActivity.SettingItem(57172, 6, null, false,
            findViewById(R.id.comments_input_setting),
            findViewById(R.id.comments_input_setting_separator),
            findViewById(R.id.comments_input_setting_val)));
      }
    };
    mode = 0;
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // Item id 16908332 finishes the screen, and the item is still passed on to super.
    if (item.getItemId() == 16908332) {
      finish();
    }
    return super.onOptionsItemSelected(item);
  }
  
  @Override
  public void onPause()
  {
    super.onPause();
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    // processNextRequest runs on every resume, and the receiver calls it again after each 4118
    // response.
    processNextRequest();
  }
  
  @Override
  public boolean onTouch(View view, MotionEvent event)
  {
    // Acts only on press-down (action 0). It shows the loading dialog and requests the opposite of
    // the switch's current state, so a checked switch sends 0.
    if (event.getAction() == 0)
    {
      showLoadingDialog();
      if (((Switch)view).isChecked()) {
        setForegroundDispatch(false);
      } else {
        setForegroundDispatch(true);
      }
    }
    // Returning true consumes every touch event, so the Switch never flips by itself. Queuing the
    // camera write is the only effect of a touch.
    return true;
  }
  
  public final class CommentReceiver
    extends BaseActivity.BleEventReceiver
  {
    public CommentReceiver()
    {
      super();
    }
    
    @Override
    public final void onReceive(Context context, Intent intent)
    {
      // The base receiver handles every broadcast first; this method then handles only PTP data
      // responses.
      super.onReceive(context, intent);
      if ("act_service_res_ptp_data".equals(intent.getAction()))
      {
        int ret = intent.getIntExtra("act_service_key_ret", 0);
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("SettingBaseActivity onReceive Response Arg1 = ");
        logBuilder.append(String.format("0x%04x", new Object[] { Integer.valueOf(ret) }));
        Transaction transaction = (Transaction)intent.getParcelableExtra("act_service_key_controller_data");
        // A broadcast without a Transaction extra is ignored, so no further request is started
        // from it.
        if (transaction == null) {
          return;
        }
        OperationPacket response = transaction.response;
        // Only code 4118, the code setForegroundDispatch sends, triggers postNfcTagEvent followed
        // by processNextRequest.
        if (response.code == 4118)
        {
          int[] params = response.params;
          StringBuilder deviceLog = new StringBuilder();
          deviceLog.append("T3-17 onReceive ");
          deviceLog.append(String.format("Device = 0x%x", new Object[] { Integer.valueOf(params[0]) }));
          T3_17ImageCommentSettingActivity.this.postNfcTagEvent();
          T3_17ImageCommentSettingActivity.this.processNextRequest();
        }
      }
    }
  }
}
