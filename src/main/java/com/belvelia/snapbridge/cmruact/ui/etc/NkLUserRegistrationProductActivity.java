/*
 * Registration runs in two asynchronous steps driven by service notifications.
 * onOptionsItemSelected checks the fields and hands a ClmSignUpParams to the background service.
 * onServiceNotify then handles the sign-up reply by saving the account and asking for the terms
 * agreement, and handles the agreement reply by opening the completion screen. The progress dialog
 * shown on Send stays up until one of these replies closes it. countryCode is set on Send and
 * reused for the agreement request.
 */
package com.belvelia.snapbridge.cmruact.ui.etc;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.belvelia.snapbridge.cmruact.ui.background.ClmSignUpParams;
import com.belvelia.snapbridge.cmruact.ui.common.AccountSettings;
import com.belvelia.snapbridge.cmruact.ui.common.NkLBackgroundServiceNotifyActivity;
import com.belvelia.snapbridge.cmruact.util.ErrorLog;
import com.belvelia.snapbridge.cmruact.utils.DialogOrientationLock;
import com.belvelia.snapbridge.sb360170.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Product step of user registration, between the password and the completion screens. The
 * camera's model and serial number (labels 2 and 3 of the service, as UR4 sends them) can be
 * typed. Send signs the account up with them (reply 20008), then agrees to the terms version of
 * the bundle (reply 20014), and opens NkLUserRegistrationCompleteActivity with the same bundle.
 */
public class NkLUserRegistrationProductActivity extends NkLBackgroundServiceNotifyActivity {
    private Bundle registrationBundle;
    private AccountSettings account;
    private EditText modelField;
    private EditText serialField;
    private String countryCode;
    /**
     * Adapts the activity's string preferences to PreferenceStore, so account.saveTo writes
     * through getStringPref and putStringPref.
     */
    private AccountSettings.PreferenceStore accountStore = new AccountSettings.PreferenceStore() {
        @Override
        public final String getString(String key) {
            return NkLUserRegistrationProductActivity.this.getStringPref(key);
        }

        @Override
        public final void putString(String key, String value) {
            NkLUserRegistrationProductActivity.this.putStringPref(key, value);
        }
    };

    /** Finishing first keeps this screen off the back stack, as the password screen does. */
    private void openCompleteActivity() {
        finish();
        Intent intent = new Intent(this, NkLUserRegistrationCompleteActivity.class);
        intent.putExtra("nkl_key_registration_bundle", registrationBundle);
        startActivity(intent);
    }

    /** Code 4609 is an ID already registered (as on the password screen); others a server fault. */
    private void showResultDialog(int result) {
        // The Send path passes 0 when the service does not accept the request, so that case always
        // shows the server message.
        String msg = result == 4609 ? getString(R.string.IDS_ALERT_ID_REGISTERED) : getString(R.string.IDS_ALERT_DISCONNECT_SERVER);
        DialogOrientationLock.showLockedDialog(new AlertDialog.Builder(this).setMessage(msg)
                .setPositiveButton(R.string.IDS_COMMON_OK, null), this);
    }

    @Override
    public final void onServiceNotify(int notifyType, int category, int what, Object value) {
        super.onServiceNotify(notifyType, category, what, value);
        if (notifyType == 20008) {
            // A nonzero category means sign-up failed, and what carries the code. For example,
            // what 4609 shows the registered-ID message.
            if (category != 0) {
                dismissProgressDialog();
                showResultDialog(what);
                return;
            }
            // The account is saved before the agreement request, so it stays stored even if that
            // request cannot be sent.
            account.saveTo(accountStore);
            String version = registrationBundle.getString("nkl_key_licence_version");
            try {
                if (version != null && backgroundService != null) {
                    backgroundService.getStringResult(countryCode, version);
                    // Returning here leaves the progress dialog up until the 20014 reply arrives.
                    return;
                }
            } catch (RemoteException e) {
                // A RemoteException falls through to completion, as does a missing version or a
                // missing service, so registration still finishes without the agreement.
                ErrorLog.logStackTrace("NkLUserRegistrationProduct", e);
            }
            dismissProgressDialog();
            openCompleteActivity();
        } else if (notifyType == 20014) {
            // Any 20014 reply moves on, whatever its category. Other notify types reach only the
            // superclass.
            dismissProgressDialog();
            openCompleteActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nkl_user_registration_product);
        Intent intent = getIntent();
        registrationBundle = intent.getBundleExtra("nkl_key_registration_bundle");
        account = (AccountSettings) intent.getSerializableExtra("nkl_key_account");
        // The bundle and the account are both required; without either the screen closes before
        // any view is bound.
        if (registrationBundle == null || account == null) {
            finish();
            return;
        }
        modelField = (EditText) findViewById(R.id.editText_productModel);
        serialField = (EditText) findViewById(R.id.editText_productSerial);
        try {
            // The fields are prefilled only while the service is bound; otherwise they start empty
            // for typing.
            if (backgroundService != null) {
                modelField.setText(backgroundService.getLabel(2));
                serialField.setText(backgroundService.getLabel(3));
            }
        } catch (RemoteException e) {
            ErrorLog.logStackTrace("NkLUserRegistrationProduct", e);
        }
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_nkl_user_registration_id, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // Menu items other than Up and Send go to the superclass.
        if (item.getItemId() != R.id.menu_common_send) {
            return super.onOptionsItemSelected(item);
        }
        ClmSignUpParams params = new ClmSignUpParams();
        params.email = account.accountId;
        // the password step keeps the new password in userName
        params.password = account.userName;
        params.language = Locale.getDefault().getLanguage();
        // Kept in a field because onServiceNotify passes it with the terms version in the second
        // step.
        countryCode = params.country = Locale.getDefault().getCountry();
        params.deviceLabel = modelField.getText().toString();
        // The typed model text fills both deviceLabel and modelName.
        params.modelName = params.deviceLabel;
        params.serialNumber = serialField.getText().toString();
        // Both fields must be non-empty; a field holding only spaces passes this check.
        if (params.deviceLabel.isEmpty() || params.serialNumber.isEmpty()) {
            DialogOrientationLock.showLockedDialog(new AlertDialog.Builder(this)
                    .setMessage(R.string.etc_product_required).setPositiveButton(R.string.IDS_COMMON_OK, null), this);
            return true;
        }
        int accepted = 0;
        try {
            Map<String, Object> values = new HashMap<>();
            values.put("act_NkLNISParameterSignUpClmUser", params);
            // Without a service, or after a RemoteException, accepted stays 0.
            accepted = backgroundService == null ? 0 : backgroundService.putValues(values);
        } catch (RemoteException e) {
            ErrorLog.logStackTrace("NkLUserRegistrationProduct", e);
        }
        // Only 20001 counts as accepted. Any other value shows the server message at once, and no
        // reply is then awaited.
        if (accepted == 20001) {
            showTitledProgressDialog(-1, true);
        } else {
            showResultDialog(0);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared on every resume, so this superclass flag is false whenever this screen is in
        // front.
        showDisconnectDialog = false;
    }
}
