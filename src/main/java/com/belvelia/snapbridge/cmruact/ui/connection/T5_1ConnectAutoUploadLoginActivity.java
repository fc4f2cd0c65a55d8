/*
 * Signs the user in for auto upload and offers a link for a forgotten password. The Login button
 * passes the typed id and password to backgroundService.login; if that returns 20001, a progress
 * dialog is shown. The outcome arrives later as message 20016 on the handler set in onCreate. An
 * arg1 of 0 stores 1 under act_key_auto_upload_picture and closes the screen; any other value
 * shows a failure toast.
 */
package com.belvelia.snapbridge.cmruact.ui.connection;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.ui.widget.ProgressDialog2;
import com.belvelia.snapbridge.cmruact.utils.BgServiceHelper;

public class T5_1ConnectAutoUploadLoginActivity extends BaseActivity
    implements View.OnClickListener {
  private final String tag = "T5_1ConnectAutoUpload";
  private ActionBar actionBar = null;
  private BgServiceHelper appSettings;
  private Button adLoginButton;
  private ProgressDialog2 progressDialog3 = null;
  private TextView passwordForgetText;
  private TextView passwordText;
  private TextView userIdText;

  @Override
  public void onClick(View vi) {
    int id = vi.getId();
    // Login signs in with the typed id and password; the reply (20016) comes to the handler.
    if (id == com.belvelia.snapbridge.sb360170.R.id.ad_login_bt) {
      try {
        // With no background service, or a return other than 20001, no dialog is shown and nothing
        // signals that a reply is pending.
        if (app.backgroundService != null
            && app.backgroundService.login(userIdText.getText().toString(), passwordText.getText().toString()) == 20001) {
          progressDialog3.show();
        }
      } catch (android.os.RemoteException e) {
        android.util.Log.e(tag, "login failed", e);
        // A RemoteException from the service call shows the same failure toast as a refused login.
        android.widget.Toast.makeText(this, com.belvelia.snapbridge.sb360170.R.string.IDS_ALERT_FAIL_LOGIN, android.widget.Toast.LENGTH_SHORT).show();
      }
    } else if (id == com.belvelia.snapbridge.sb360170.R.id.password_forget_text) {
      Intent inte = new Intent("android.intent.action.VIEW", Uri.parse("http://www.vendor.example"));
      // Naming the browser activity explicitly means this intent starts only that one activity. If
      // it is not installed, any activity that can view the link is used instead.
      inte.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
      try {
        startActivity(inte);
      } catch (android.content.ActivityNotFoundException e) {
        inte.setComponent(null);
        try {
          startActivity(inte);
        } catch (android.content.ActivityNotFoundException e2) {
          // If no activity can open the link either, the tap only logs a warning.
          android.util.Log.w(tag, "no activity to view link", e2);
        }
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(com.belvelia.snapbridge.sb360170.R.layout.t5_1_connect_auto_upload_login);
    actionBar = getActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setHomeButtonEnabled(true);
    actionBar.setTitle(com.belvelia.snapbridge.sb360170.R.string.I_4579);
    // onClick and the handler both use this dialog, so both rely on onCreate having run first.
    progressDialog3 = new ProgressDialog2(this);
    appSettings = BgServiceHelper.getInstance();
    userIdText   = (TextView)findViewById(com.belvelia.snapbridge.sb360170.R.id.user_id_et);
    passwordText = (TextView)findViewById(com.belvelia.snapbridge.sb360170.R.id.password_et);
    passwordForgetText = (TextView)findViewById(com.belvelia.snapbridge.sb360170.R.id.password_forget_text);
    adLoginButton = (Button)findViewById(com.belvelia.snapbridge.sb360170.R.id.ad_login_bt);
    passwordForgetText.setOnClickListener(this);
    adLoginButton.setOnClickListener(this);
    // A login that succeeded turns auto upload on, as NisLoginActivity does; a refused one is told.
    setHandler(new android.os.Handler(android.os.Looper.getMainLooper(), msg -> {
      if (msg.what == 20016) {
        progressDialog3.dismiss();
        if (msg.arg1 == 0) {
          // 1 is the value T5_2ConnectAutoUploadSettingActivity reads as on when it sets its
          // switch.
          putIntPref("act_key_auto_upload_picture", 1);
          finish();
        } else {
          android.widget.Toast.makeText(this, com.belvelia.snapbridge.sb360170.R.string.IDS_ALERT_FAIL_LOGIN, android.widget.Toast.LENGTH_SHORT).show();
        }
      }
      return true;
    }));
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
    if (paramMenuItem.getItemId() == android.R.id.home) {
      finish();
    }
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
}
