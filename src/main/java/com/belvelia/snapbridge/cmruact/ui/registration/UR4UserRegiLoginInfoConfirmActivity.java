/*
 * Final registration step: shows what is about to be registered and creates the account. onResume
 * fills product name, serial number and firmware version from service labels 1, 3 and 5, and takes
 * language and country from the default Locale. Send packs the email and password from the extras,
 * those locale codes, modelName and labels 2 and 3 into a ClmSignUpParams. It hands that to
 * putValues under "act_NkLNISParameterSignUpClmUser" and shows progressDialog12. The handler takes
 * the 20008 reply, dismisses the dialog, and opens UR5_1UserRegiInterimRegiSuccessActivity on an
 * arg1 of 0, showing an error for any other arg1.
 */
package com.belvelia.snapbridge.cmruact.ui.registration;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.ui.background.ClmSignUpParams;
import com.belvelia.snapbridge.cmruact.ui.background.ILSBackgroundService;
import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.ui.widget.ProgressDialog2;
import com.belvelia.snapbridge.cmruact.utils.BgServiceHelper;
import com.belvelia.snapbridge.cmruact.utils.ConnectionChecker;
import com.belvelia.snapbridge.cmruact.utils.DialogOrientationLock;
import com.belvelia.snapbridge.sb360170.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UR4UserRegiLoginInfoConfirmActivity extends BaseActivity {

    private final String screenTag = "UR4UserRegi";

    private ActionBar actionBar = null;

    /**
     * Shown only after putValues returns, and dismissed by the 20008 branch of the handler.
     */
    ProgressDialog2 progressDialog12;

    private BgServiceHelper settingsManager;

    private TextView countryView;

    private TextView languageView;

    private ILSBackgroundService backgroundService = null;

    private String emailAddress;

    /**
     * Taken from the "password" extra and used only as params.password.
     */
    private String password;

    /**
     * Set in onResume after the three labels are read. An exception from any getLabel call there
     * leaves it at its earlier value, which is null on the first resume; countryCode follows the
     * same rule.
     */
    private String languageCode;

    private String countryCode;

    private String modelName;

    private TextView productNameView;

    private TextView serialNoView;
    
    private TextView firmwareVerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ur4_user_regi_login_info_confirm);
        progressDialog12 = new ProgressDialog2(this);

        actionBar = this.getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.I_4671);

        emailAddress = (String)getIntent().getExtras().get("email");
        password = (String)getIntent().getExtras().get("password");
        settingsManager = BgServiceHelper.getInstance();
        backgroundService = app.backgroundService;

        countryView = (TextView) findViewById(R.id.country_text);
        languageView = (TextView) findViewById(R.id.language_text);

        productNameView = (TextView) findViewById(R.id.product_name_text);
        serialNoView = (TextView) findViewById(R.id.serial_no_text);
        firmwareVerView = (TextView) findViewById(R.id.firm_ver_text);

        ArrayList<String> arrayList = new ArrayList<String>();
        arrayList.add("act_service_res_nis_signup_clm_user");
        arrayList.add("act_service_res_nis_register_product");
        arrayList.add("act_service_res_nis_get_country_master");
        // The reply to send: a new account goes on to the interim success screen.
        setHandler(new Handler(Looper.getMainLooper(), msg -> {
            // Other what values are consumed with no action.
            if (msg.what == 20008) {
                progressDialog12.dismiss();
                // An arg1 of 0 means success. An arg1 of 1, or any other value, shows
                // IDS_ALERT_DISCONNECT_SERVER, whose null listener only closes the dialog and
                // leaves the user here to send again.
                if (msg.arg1 == 0) {
                    startActivity(new Intent(this, UR5_1UserRegiInterimRegiSuccessActivity.class));
                    // Finishing keeps this confirmation screen out of the back stack.
                    finish();
                } else {
                    DialogOrientationLock.showLockedDialog(new AlertDialog.Builder(this)
                            .setMessage(R.string.IDS_ALERT_DISCONNECT_SERVER).setPositiveButton(R.string.I_4717, null), this);
                }
            }
            return true;
        }));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ur_send_actionbar, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
               finish();
               break;
            case R.id.send:
               // The network is checked before anything is built; without it the M_754 dialog is
               // shown and nothing is sent.
               if(ConnectionChecker.isNetworkAvailable(this.getBaseContext())) {
                 boolean sent = false;
                 try {
                    if(backgroundService != null){
                      ClmSignUpParams params = new ClmSignUpParams();
                      params.email = emailAddress;
                      params.password = password;
                      params.language = languageCode;
                      params.country = countryCode;
                      params.modelName = modelName;
                      // Label 3 is read again here, the same index that onResume shows in
                      // serialNoView.
                      params.deviceLabel = backgroundService.getLabel(2);
                      params.serialNumber = backgroundService.getLabel(3);
                      // A raw HashMap holding a single entry, keyed by the parameter name.
                      Map m = new HashMap();
                      m.put("act_NkLNISParameterSignUpClmUser", params);
                      backgroundService.putValues(m);
                      // Set only after putValues returns, so an exception from getLabel or
                      // putValues leaves it false.
                      sent = true;
                    }
                  } catch (Exception e) {
                    e.getMessage();
                  }
                  // Shown only once the request has been handed to the service; otherwise an
                  // error is shown.
                  if (sent) {
                      progressDialog12.show();
                  } else {
                      // Reached when the service is null or threw. The progress dialog is not
                      // shown, so nothing waits for a 20008 reply.
                      DialogOrientationLock.showLockedDialog(new AlertDialog.Builder(this)
                              .setMessage(R.string.IDS_ALERT_DISCONNECT_SERVER).setPositiveButton(R.string.I_4717, null), this);
                  }
               } else {
                  AlertDialog.Builder builder = new AlertDialog.Builder(this)
                  .setMessage(R.string.M_754);
                  // Empty listener: the button only closes the dialog.
                  builder.setPositiveButton(R.string.I_4717
                      , new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                      }
                  });
                  DialogOrientationLock.showLockedDialog(builder, this);
              }
             break;
         
        }
      // Called for home and send as well as for any other item.
      return super.onOptionsItemSelected(item);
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
                // Its result is unused. Its own try keeps a failure here from stopping the label
                // and locale reads below.
                backgroundService.getFormat();
            }
        } catch (Exception e) {
            e.getMessage();
        }
        try {
            if(backgroundService != null){
              
                // Labels are read on every resume. An exception from one stops the rest, so the
                // later views keep their old text.
                String productName = backgroundService.getLabel(1);
                productNameView.setText(productName);

                String serialNo = backgroundService.getLabel(3);
                serialNoView.setText(serialNo);
              
                String firmwareVer = backgroundService.getLabel(5);
                firmwareVerView.setText(firmwareVer);
        
                // Shown as raw codes: a Locale of ja_JP shows "ja" and "JP", and these same values
                // go into the sign-up.
                languageCode = java.util.Locale.getDefault().getLanguage();
                languageView.setText(languageCode);    
                countryCode = java.util.Locale.getDefault().getCountry();
                countryView.setText(countryCode);
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }
}
