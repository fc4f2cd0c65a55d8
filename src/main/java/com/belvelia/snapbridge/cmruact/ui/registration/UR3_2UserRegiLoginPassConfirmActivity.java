/*
 * Asks for the password of an account that already exists for the email carried in as the "email"
 * extra. Send accepts a password of 8 to 20 characters, then shows progressDialog11 when a network
 * is available or an M_754 dialog when it is not. The forgot-password text opens a web page, first
 * in one named browser and then in any app that can view it. onResume calls getFormat on the
 * background service each time the screen returns.
 */
package com.belvelia.snapbridge.cmruact.ui.registration;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvelia.snapbridge.cmruact.ui.background.ILSBackgroundService;
import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.ui.widget.ProgressDialog2;
import com.belvelia.snapbridge.cmruact.utils.BgServiceHelper;
import com.belvelia.snapbridge.cmruact.utils.ConnectionChecker;
import com.belvelia.snapbridge.cmruact.utils.DialogOrientationLock;
import com.belvelia.snapbridge.sb360170.R;

import java.util.ArrayList;

public class UR3_2UserRegiLoginPassConfirmActivity extends BaseActivity implements View.OnClickListener {

    private final String screenTag = "UR3_2UserRegi";

    private ActionBar actionBar = null;

    /**
     * Shown by Send once the password passes; this class has no call that dismisses it.
     */
    ProgressDialog2 progressDialog11;

    private BgServiceHelper settingsManager;

    private ILSBackgroundService backgroundService = null;

    private TextView forgotPasswordView;

    /**
     * Taken from the "email" extra.
     */
    private String emailAddress;

    private EditText passwordField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ur3_2_user_regi_login_pass_confirm);
        progressDialog11 = new ProgressDialog2(this);

        actionBar = this.getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.I_4671);


        emailAddress = (String)getIntent().getExtras().get("email");
        settingsManager = BgServiceHelper.getInstance();
        // Taken once; onResume skips its call when this is null.
        backgroundService = app.backgroundService;

        passwordField = (EditText) findViewById(R.id.et_password);
        forgotPasswordView = (TextView) findViewById(R.id.password_forget_text);
        forgotPasswordView.setOnClickListener(this);
        ArrayList<String> arrayList = new ArrayList<String>();
        arrayList.add("act_service_res_nis_signup_clm_user_with_existing_nisuser");
        arrayList.add("act_service_res_nis_get_country_master");
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ur_send_actionbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       int id = item.getItemId();
       if (id == android.R.id.home) {
    	   finish();
       } else if (id == R.id.send) {
           boolean match = true;
           String passWord = passwordField.getText().toString();
           // Seven characters show I_4677, while 8 to 20 pass on to the network check.
           if (passWord.isEmpty() || passWord.length() < 8 ||
        		   passWord.length() > 20) {
        	   Toast.makeText(this, getString(R.string.I_4677), Toast.LENGTH_SHORT).show();
        	   match = false;
           }
           if (match) {
        	   // The network is checked only after the password passes, so an invalid password
        	   // never reaches the M_754 dialog.
        	   if(ConnectionChecker.isNetworkAvailable(this.getBaseContext())) {
        		   progressDialog11.show();
        	   } else {
        		   AlertDialog.Builder builder = new AlertDialog.Builder(this)
                   .setMessage(R.string.M_754);

        		   // The listener is empty, so the button only closes the dialog and the screen
        		   // stays as it was.
        		   builder.setPositiveButton(R.string.I_4717
                                            , new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
        		   DialogOrientationLock.showLockedDialog(builder, this);
        	   }
           }
         }
       return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(final View view) {
        int viewId = view.getId();
        switch (viewId) {
        case R.id.password_forget_text:
            // setClassName targets that one browser component explicitly. If it is not installed,
            // the page is opened by any app that can view it.
            Intent i = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse("http://www.vendor.example"));
            i.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
            try {
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                // Clearing the component turns the intent into an implicit one, so the second
                // attempt is resolved by whatever app handles the page.
                i.setComponent(null);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e2) {
                    // When no app can view the page, nothing happens and no message is shown.
                    e2.getMessage();
                }
            }
            break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if(backgroundService != null){
                // The result is not used. Exceptions are swallowed, so a failing service leaves
                // the screen unchanged.
                backgroundService.getFormat();
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }
}
