/*
 * Collects the email address that registration continues with and asks the background service
 * about it. Send checks the network, passes the address to backgroundService.getLength and shows
 * progressDialog10 when that call returns 20001. The main-thread handler set in onCreate takes the
 * 20015 reply, dismisses that dialog, and either shows an error or opens one of two password
 * screens with the address as the "email" extra. Home on a first start and the no-network case
 * both go through showMessageDialog, which shares leaveConfirmed with its button listener.
 */
package com.belvelia.snapbridge.cmruact.ui.registration;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.belvelia.snapbridge.cmruact.ui.background.CameraOptions;
import com.belvelia.snapbridge.cmruact.ui.background.ILSBackgroundService;
import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.ui.tutorial.TU1TutorialStartActivity;
import com.belvelia.snapbridge.cmruact.ui.widget.ProgressDialog2;
import com.belvelia.snapbridge.cmruact.utils.BgServiceHelper;
import com.belvelia.snapbridge.cmruact.utils.ConnectionChecker;
import com.belvelia.snapbridge.cmruact.utils.DialogOrientationLock;
import com.belvelia.snapbridge.cmruact.utils.PreferenceStore;
import com.belvelia.snapbridge.sb360170.R;

import java.util.ArrayList;

public class UR2_1UserRegiMailAddressConfirmActivity extends BaseActivity {

    private final String screenTag = "UR2_1UserRegi";

    private ActionBar actionBar = null;

    private PreferenceStore contextChecker;

    /**
     * Shown by Send and dismissed only by the 20015 branch of the handler.
     */
    Dialog progressDialog10;

    private BgServiceHelper settingsManager;

    private ILSBackgroundService backgroundService = null;

    private EditText emailField;

    /**
     * The button listener reads this field when it is pressed, not when its dialog was built. If a
     * second dialog is shown before the first is answered, the second one's message decides
     * whether pressing I_4717 leaves the screen.
     */
    private boolean leaveConfirmed = false;

    /**
     * Shows a one-button dialog for the given message. Only M_739 sets leaveConfirmed, and every
     * other message clears it. Pressing I_4717 on the M_739 dialog opens the tutorial and
     * finishes this screen.
     */
    private void showMessageDialog(int messageId) {
        leaveConfirmed = (messageId == R.string.M_739);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
        .setMessage(messageId);

        builder.setPositiveButton(R.string.I_4717
                , new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(leaveConfirmed) {
                    Intent intent = new Intent(UR2_1UserRegiMailAddressConfirmActivity.this, TU1TutorialStartActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
        DialogOrientationLock.showLockedDialog(builder, this);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ur2_1_user_regi_mail_address_confirm);
        progressDialog10 = new ProgressDialog2(this);

        actionBar = this.getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.I_4671);
        progressDialog10 = new ProgressDialog2(this);
        contextChecker = new PreferenceStore(this);

        settingsManager = BgServiceHelper.getInstance();

        emailField = (EditText) findViewById(R.id.et_email);

        ArrayList<String> arrayList = new ArrayList<String>();
        arrayList.add("act_service_res_nis_confirm_existing_nis");

        // Taken once here; when it is null, Send does nothing at all, with no progress and no
        // message.
        backgroundService = app.backgroundService;
        // The reply to send: an address the image store knows goes on to its password, a new one
        // to setting a password.
        setHandler(new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what == 20015) {
                progressDialog10.dismiss();
                CameraOptions presence = (CameraOptions) msg.obj;
                // Any of these shows the error: an arg1 of 1 fails even with an enabled reply, and
                // so does an arg1 of 0 with obj null or enabled false. That dialog is not M_739,
                // so its button only closes it.
                if (msg.arg1 != 0 || presence == null || !presence.enabled) {
                    showMessageDialog(R.string.IDS_ALERT_DISCONNECT_SERVER);
                    return true;
                }
                Intent intent = new Intent(this, presence.visible ? UR3_2UserRegiLoginPassConfirmActivity.class : UR3_1UserRegiSetPassActivity.class);
                // The address is read from the field at reply time, so text edited while the
                // progress dialog is up is what gets passed on.
                intent.putExtra("email", emailField.getText().toString());
                startActivity(intent);
                // Finishing keeps this screen out of the back stack once the next screen opens.
                finish();
            }
            // Every message is consumed, including what values other than 20015, which do nothing.
            return true;
        }));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Supplies the send item that onOptionsItemSelected handles.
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
       if (id == android.R.id.home) {
    	   // A new PreferenceStore is built here. When this is not a first start, this method
    	   // takes no action for home.
    	   PreferenceStore contextChecker = new PreferenceStore(this);
    	   boolean isFirsttime = contextChecker.isFirstTimeStart();
    	   if (isFirsttime) {
    		   showMessageDialog(R.string.M_739);
    	   }
        } else if (id==R.id.send) {
        	if(ConnectionChecker.isNetworkAvailable(this)){
        		try {
        			if(backgroundService != null){
        				// Any result other than 20001 leaves the screen as it is, with no progress
        				// and no message.
        				int iRst = backgroundService.getLength(emailField.getText().toString());
        				// the progress dialog is shown only for result code 20001
        				if(20001 == iRst) {
        					progressDialog10.show();
	        			}
        			}
        		} catch (Exception e) {
        			// The exception is swallowed, so a failing call looks the same as a non-20001
        			// result.
        			e.getMessage();
        		}
        	} else {
        		// M_754 is not M_739, so this dialog clears leaveConfirmed and never leaves
        		// this screen.
        		final int messageId = R.string.M_754;
        		showMessageDialog(messageId);
        	}
        }
       // Reached for every item, whether it was handled above or not.
       return super.onOptionsItemSelected(item);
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
