/*
 * Binds one SwitchBar to the int preference "act_key_auto_import_picture". onResume loads the
 * stored value into the switch first and only then registers this activity as its listener, so
 * loading writes nothing back. onPause unregisters it again.
 */
package com.belvelia.snapbridge.cmruact.ui.connection;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.ui.common.widgets.SwitchBar;
import com.belvelia.snapbridge.sb360170.R;

/**
 * Switch for importing the camera's new photos automatically, as TimeSyncSettingsActivity. It is
 * stored as 1 or 0 under "act_key_auto_import_picture", which the background service reads.
 * Started by ConnectionTopActivity and NkLInfoSettingsActivity.
 */
public class AutoImportActivity extends BaseActivity implements SwitchBar.SwitchBarListener {

    private SwitchBar switchBar;

    @Override
    public final void setForegroundDispatch(boolean isChecked) {
        putIntPref("act_key_auto_import_picture", isChecked ? 1 : 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_import);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.IDS_UI_T1_AUTO_TRANSPORT);
        }
        switchBar = (SwitchBar) findViewById(R.id.switchBar_autoImport);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so no menu items are added.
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
        // Removing the listener here means switch changes while paused are not stored; onResume
        // adds it back.
        switchBar.removeSwitchBarListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        showDisconnectDialog = false;
        // Any stored value above 0 counts as on. This runs before the listener is added, so the
        // change is not written back.
        switchBar.setChecked(getIntPref("act_key_auto_import_picture") > 0);
        switchBar.addSwitchBarListener(this);
        // Refreshes the label even when setChecked found no change and so fired no callback.
        switchBar.updateView();
    }
}
