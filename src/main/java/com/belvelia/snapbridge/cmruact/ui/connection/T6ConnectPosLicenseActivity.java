/*
 * Shows a fixed license information screen titled I_4673. Up navigation is turned off, so the
 * close action from the position_info_license_actionbar menu is the toolbar's way to end the
 * screen.
 */
package com.belvelia.snapbridge.cmruact.ui.connection;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.sb360170.R;

public class T6ConnectPosLicenseActivity extends BaseActivity {

    private ActionBar actionBar = null;
    private TextView licenseInfoText;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.t6_connect_pos_license);

        // setup actionBar
        actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setTitle(R.string.I_4673);

        licenseInfoText = (TextView) findViewById(R.id.position_license_info_text);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Returning true makes the inflated close action appear.
        getMenuInflater().inflate(R.menu.position_info_license_actionbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch(item.getItemId()) {
            //Close Bottun
            case R.id.action_close:
                // Close finishes the activity, and the item still reaches the base class.
                finish();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
