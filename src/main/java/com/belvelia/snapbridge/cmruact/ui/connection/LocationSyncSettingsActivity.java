/*
 * Shows a switch for syncing location to the camera, stored as the int preference
 * act_key_sync_position_to_camera (1 on, 0 off). onResume loads the switch from that preference
 * and registers this activity as its listener, and onPause unregisters it. setForegroundDispatch
 * saves the requested state but refuses to turn it on while device location is off.
 */
package com.belvelia.snapbridge.cmruact.ui.connection;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.ui.common.widgets.SwitchBar;
import com.belvelia.snapbridge.sb360170.R;

public class LocationSyncSettingsActivity extends BaseActivity implements SwitchBar.SwitchBarListener {
    private SwitchBar switchBar = null;

    @Override
    public final void setForegroundDispatch(boolean enabled) {
        boolean locationEnabled = isLocationEnabled();
        // Turning on while location is off is refused: a common dialog is shown, the switch is set
        // back to off and the preference is left unchanged. Turning off is always saved.
        if (enabled && !locationEnabled) {
            launchCommonDialog(26);
            switchBar.setChecked(false);
            return;
        }
        putIntPref("act_key_sync_position_to_camera", enabled ? 1 : 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_sync_settings);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        switchBar = (SwitchBar) findViewById(R.id.switchBar_locationSync);

        TextView descriptionText = (TextView) findViewById(R.id.textView_locationSyncDescription);
        // The description joins two string resources on separate lines.
        String text = getString(R.string.IDS_UI_T23_EMBED_POSITION) + "\n" + getString(R.string
            .IDS_COMMON_NOTICE_FOR_CAMERA);
        descriptionText.setText(text);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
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
        // Read again on every resume, so the switch matches the preference even if it changed
        // while paused; any stored value above 0 counts as on.
        boolean enabled = getIntPref("act_key_sync_position_to_camera") > 0;
        switchBar.setChecked(enabled);
        switchBar.addSwitchBarListener(this);
        switchBar.updateView();
    }
}
