package com.belvelia.snapbridge.cmruact.ui.connection;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.sb360170.R;

/**
 * Terms for the use of location data, shown before the location sync settings while
 * "act_key_is_first_time_location_sync" is set (LSApplication sets it at the first launch). Laid
 * out as T6ConnectPosLicenseActivity; Agree: the flag is cleared and the settings open. Up
 * leaves without agreeing. Started by ConnectionTopActivity and NkLInfoSettingsActivity.
 */
public class LocationTermsOfServiceActivity extends BaseActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.t6_connect_pos_license);
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.I_4673);
        }
        ((TextView) findViewById(R.id.position_license_info_text)).setText(R.string.start_location_terms);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.location_terms_actionbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.action_agree) {
            prefsEditor.putBoolean("act_key_is_first_time_location_sync", false).apply();
            startActivity(new Intent(this, LocationSyncSettingsActivity.class));
            finish();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
