/*
 * Logs in to an account through the bound background service and, on success, saves the
 * credentials and turns auto upload on. The login button is enabled only while both fields hold
 * text. A click shows a progress dialog, copies the fields into credentials and calls
 * loginWithCredentials. The result arrives later in onServiceNotify with code 20016, which closes
 * the progress dialog and then either saves the credentials, writes 1 to
 * act_key_auto_upload_picture and finishes, or shows a failure dialog.
 */
package com.belvelia.snapbridge.cmruact.ui.connection;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belvelia.snapbridge.cmruact.ui.common.AccountSettings;
import com.belvelia.snapbridge.cmruact.ui.common.NkLBackgroundServiceNotifyActivity;
import com.belvelia.snapbridge.sb360170.R;

public class NisLoginActivity extends NkLBackgroundServiceNotifyActivity {
    /**
     * Loaded in onCreate and filled from the fields on each click. Within this class it is saved
     * only after a 20016 notify with i2 of 0, so a failed attempt does not overwrite the stored
     * credentials.
     */
    private AccountSettings credentials = null;
    private AccountSettings.PreferenceStore credentialCallback = new AccountSettings.PreferenceStore() {
        @Override
        public final String getString(String str) {
            return NisLoginActivity.this.getStringPref(str);
        }

        @Override
        public final void putString(String str, String str2) {
            NisLoginActivity.this.putStringPref(str, str2);
        }
    };
    private EditText idField = null;
    private EditText passwordField = null;

    /**
     * Returns 0 when there is no service or the call throws. When the request is not taken (no
     * service, a throw or a result other than 20001) the progress dialog is closed and the failure
     * shown. Otherwise the click handler ignores the result and waits for onServiceNotify.
     */
    private int loginWithCredentials(String email, String password) {
        int result = 0;
        if (this.backgroundService != null) {
            try {
                result = this.backgroundService.login(email, password);
                // 20001: the request was taken and its 20016 notify will follow.
                if (result == 20001) {
                    return result;
                }
            } catch (RemoteException e) {
                // After an exception, result stays 0 and the failure path below runs.
                Log.getStackTraceString(e);
            }
        }
        dismissProgressDialog();
        launchDialogActivity(17, getString(R.string.IDS_ALERT_FAIL_LOGIN));
        return result;
    }

    /**
     * Called from both text watchers and from onResume. Example: a prefilled id with an empty
     * password leaves the button disabled until a password is typed.
     */
    private void updateLoginButton() {
        boolean bothFilled = false;
        if (this.idField.getText().length() > 0 && this.passwordField.getText().length() > 0) {
            bothFilled = true;
        }
        Button button = (Button) findViewById(R.id.button_nisLogin);
        if (button != null) {
            button.setEnabled(bothFilled);
        }
    }

    @Override
    public final void onServiceNotify(int i, int i2, int i3, Object obj) {
        super.onServiceNotify(i, i2, i3, obj);
        if (i == 20016) {
            dismissProgressDialog();
            // An i2 of 0 means success. Any other value shows a failure dialog, with the
            // server-disconnect message when i3 is 6153 and the general login failure otherwise.
            if (i2 == 0) {
                // What gets saved is the id and password captured at click time, not the text the
                // fields hold now.
                this.credentials.saveTo(this.credentialCallback);
                putIntPref("act_key_auto_upload_picture", 1);
                finish();
                return;
            }
            launchDialogActivity(17, getString(i3 == 6153 ? R.string.IDS_ALERT_DISCONNECT_SERVER : R.string.IDS_ALERT_FAIL_LOGIN));
        }
    }

    @Override
    public final void onReady() {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_nis_login);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        this.idField = (EditText) findViewById(R.id.editText_nisID);
        this.passwordField = (EditText) findViewById(R.id.editText_nisPassword);
        this.credentials = new AccountSettings();
        this.credentials.loadFrom(this.credentialCallback);
        String str = this.credentials.accountId;
        // The id is prefilled only when the stored one is non-empty; the password is never
        // prefilled.
        if (!(str == null || str.isEmpty())) {
            this.idField.setText(str);
        }
        this.idField.addTextChangedListener(new TextWatcher() {
            public final void afterTextChanged(Editable editable) {
                NisLoginActivity.this.updateLoginButton();
            }

            public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }
        });
        this.passwordField.addTextChangedListener(new TextWatcher() {
            public final void afterTextChanged(Editable editable) {
                NisLoginActivity.this.updateLoginButton();
            }

            public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }
        });
        Button button = (Button) findViewById(R.id.button_nisLogin);
        button.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // The progress dialog has to be up before the call, because loginWithCredentials
                // dismisses it on an immediate failure.
                NisLoginActivity.this.showTitledProgressDialog(R.string.IDS_UI_T51_AUTH, true);
                NisLoginActivity.this.credentials.accountId = NisLoginActivity.this.idField.getText().toString();
                NisLoginActivity.this.credentials.password = NisLoginActivity.this.passwordField.getText().toString();
                NisLoginActivity.this.loginWithCredentials(NisLoginActivity.this.idField.getText().toString(), NisLoginActivity.this.passwordField.getText().toString());
            }
        });
        Button button2 = (Button) findViewById(R.id.button_forgotPassword);
        button2.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // Opens the password reset page in whichever app handles the VIEW intent.
                NisLoginActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://accounts.example/myp/password_reset")));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onResume() {
        super.onResume();
        showDisconnectDialog = false;
        // The id prefill in onCreate runs before the watchers are attached, so this call sets the
        // button's first state.
        updateLoginButton();
    }
}
