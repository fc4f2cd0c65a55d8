/*
 * Shows the stored account id and a switch that is set on whenever the screen resumes.
 * credentialCallback lets AccountSettings read and write through this activity's string
 * preferences. When setForegroundDispatch reports off, a dialog activity with the stop-upload
 * message is launched. onSetupComplete turns auto upload off by writing 0 to
 * act_key_auto_upload_picture and closes, and onDataLoaded sets the switch back on.
 */
package com.belvelia.snapbridge.cmruact.ui.connection;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.ui.common.AccountSettings;
import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.ui.common.widgets.SwitchBar;
import com.belvelia.snapbridge.sb360170.R;

public class NisConfirmationActivity extends BaseActivity implements SwitchBar.SwitchBarListener {
    private SwitchBar switchBar;

    /**
     * Gives AccountSettings this activity's string preference get and put, so loadFrom in onResume
     * reads the stored account.
     */
    private AccountSettings.PreferenceStore credentialCallback = new AccountSettings.PreferenceStore() {
        @Override
        public final String getString(String str) {
            return NisConfirmationActivity.this.getStringPref(str);
        }

        @Override
        public final void putString(String str, String str2) {
            NisConfirmationActivity.this.putStringPref(str, str2);
        }
    };

    @Override
    public final void setForegroundDispatch(boolean enabled) {
        // Only switching off reacts, and only when the confirmation layout is present; switching
        // on does nothing here.
        if (!enabled) {
            LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout_nisConfirmation);
            if (layout != null) {
                launchDialogActivity(18, getString(R.string.IDS_ALERT_STOP_UPLOAD));
            }
        }
    }

    @Override
    public final void onSetupComplete() {
        putIntPref("act_key_auto_upload_picture", 0);
        finish();
    }

    @Override
    public final void onDataLoaded() {
        switchBar.setChecked(true);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_nis_confirmation);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        switchBar = (SwitchBar) findViewById(R.id.switchBar_nisConfirmation);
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
    public void onPause() {
        super.onPause();
        switchBar.removeSwitchBarListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        showDisconnectDialog = false;
        // Loaded again on each resume; the id text is left unchanged when the stored id is null or
        // empty.
        AccountSettings accountSettings = new AccountSettings();
        accountSettings.loadFrom(this.credentialCallback);
        String str = accountSettings.accountId;
        if (str != null && str.length() > 0) {
            ((TextView) findViewById(R.id.textView_nisIdValue)).setText(str);
        }
        // The switch always starts on here, whatever value act_key_auto_upload_picture holds.
        switchBar.setChecked(true);
        switchBar.addSwitchBarListener(this);
        switchBar.updateView();
    }
}
