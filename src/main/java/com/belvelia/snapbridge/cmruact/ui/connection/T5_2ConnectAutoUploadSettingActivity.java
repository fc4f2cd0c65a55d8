/*
 * Shows whether auto upload of pictures is on, using the stored int act_key_auto_upload_picture (1
 * is on, any other value is off), and lets the user change it. Turning the switch on stores 1 at
 * once. Turning it off first asks for confirmation, and only the positive button stores 0 and
 * closes the screen. Each store is followed by a call to the background service with the key, if a
 * service was present at onCreate. Declining or cancelling puts the switch back through
 * restoreSwitchOn and stores nothing.
 */
package com.belvelia.snapbridge.cmruact.ui.connection;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.app.RemoteApplication;
import com.belvelia.snapbridge.cmruact.ui.background.ILSBackgroundService;
import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.utils.BgServiceHelper;
import com.belvelia.snapbridge.cmruact.utils.DialogOrientationLock;
import com.belvelia.snapbridge.cmruact.utils.PreferenceStore;
import com.belvelia.snapbridge.sb360170.R;

import java.util.ArrayList;

public class T5_2ConnectAutoUploadSettingActivity extends BaseActivity
    implements CompoundButton.OnCheckedChangeListener {
  private final String tag = "T5_2ConnectAutoUpload";
  private ActionBar actionBar = null;
  private ILSBackgroundService backgroundService;
  private BgServiceHelper appSettings;
  private Switch autoUploadSwitch;
  private TextView autoUploadIdText;
  private TextView autoUploadEmailText;
  private PreferenceStore autoUploadSettings;

  @Override
  public void onCheckedChanged(CompoundButton paramCompoundButton, boolean paramBoolean) {
    if (paramBoolean) {
      // Turning the setting on needs no confirmation, and the screen stays open.
      setForegroundDispatch(paramBoolean);
      return;
    }
    // Turning auto upload off asks for confirmation first
    AlertDialog.Builder localBuilder = new AlertDialog.Builder(this).setMessage(R.string.M_726);
    localBuilder.setPositiveButton(R.string.I_4922,
            new DialogInterface.OnClickListener() {
              @Override
              public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
                // Confirming is the only path that stores 0.
                setForegroundDispatch(false);
                finish();
              }
            });
    // The negative button, or cancelling the dialog, puts the switch back on. The stored setting
    // stays unchanged.
    localBuilder.setNegativeButton(R.string.I_4923,
            new DialogInterface.OnClickListener() {
              @Override
              public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
                restoreSwitchOn();
              }
            });
    // Set after lockDialog, which replaces the dialog's cancel listener with its own.
    Dialog dialog = localBuilder.create();
    DialogOrientationLock.lockDialog(dialog, this);
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface paramDialogInterface) {
        restoreSwitchOn();
      }
    });
    dialog.show();
  }

  private void restoreSwitchOn() {
    // The listener is detached around setChecked. Without that, setChecked(true) would call
    // onCheckedChanged again and store 1 through setForegroundDispatch.
    autoUploadSwitch.setOnCheckedChangeListener(null);
    autoUploadSwitch.setChecked(true);
    autoUploadSwitch.setOnCheckedChangeListener(this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.t5_2_connect_auto_upload_setting);
    actionBar = getActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setHomeButtonEnabled(true);
    actionBar.setTitle(R.string.I_4579);
    autoUploadSettings = RemoteApplication.getInstance().getAppHelper();
    // The service reference is copied once here. setForegroundDispatch uses this copy, not
    // app.backgroundService.
    backgroundService = app.backgroundService;
    appSettings = BgServiceHelper.getInstance();
    autoUploadSwitch = (Switch)findViewById(R.id.auto_upload_switch);
    autoUploadIdText = (TextView)findViewById(R.id.auto_upload_id_text);
    autoUploadEmailText = (TextView)findViewById(R.id.auto_upload_email_text);
    // The switch shows the stored setting before the listener is attached. Any later
    // programmatic setChecked call will also run onCheckedChanged.
    autoUploadSwitch.setChecked(getIntPref("act_key_auto_upload_picture") == 1);
    autoUploadSwitch.setOnCheckedChangeListener(this);
    new ArrayList<>();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
    if (paramMenuItem.getItemId() == android.R.id.home)
      finish();
    return super.onOptionsItemSelected(paramMenuItem);
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  private void setForegroundDispatch(boolean paramBoolean) {
    // The value is stored before the service call, so it holds even when the service is missing or
    // the call below throws.
    prefsEditor.putInt("act_key_auto_upload_picture", paramBoolean ? 1 : 0).apply();
    try
    {
      if (this.backgroundService != null)
        this.backgroundService.getSettingCode("act_key_auto_upload_picture");
      return;
    }
    catch (Exception localException)
    {
      // A failure of the service call is dropped, and the stored value keeps what was just
      // written.
      localException.getMessage();
    }
  }
}
