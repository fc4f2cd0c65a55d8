/*
 * Shows a screen with one switch that turns syncing the phone's position to the camera on or off.
 * onResume sets the switch from the stored int preference, and each toggle writes 1 or 0 back
 * under the same key. When a background service reference is held, each toggle also passes that
 * key to it. On the first visit only, the license screen is opened on top of this one.
 */
package com.belvelia.snapbridge.cmruact.ui.connection;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.app.RemoteApplication;
import com.belvelia.snapbridge.cmruact.ui.background.ILSBackgroundService;
import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.utils.BgServiceHelper;
import com.belvelia.snapbridge.cmruact.utils.PreferenceStore;
import com.belvelia.snapbridge.sb360170.R;

import java.util.ArrayList;

public class T2_3ConnectPosInfoActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private final String TAG = "T2_3ConnectPosInfo";
    // Data
    private PreferenceStore mPrefs;
    private BgServiceHelper mCameraSync;

    private ILSBackgroundService mBackgroundService = null;
    // View
    private Switch mPositionSwitch;
    private TextView mPositionInfoText;
    private ActionBar mActionBar = null;

    /**
     * Writes 1 for on and 0 for off before calling the service, so the preference is saved even if
     * the service is null or its call throws; the exception is caught here and goes no further.
     */
    private void setForegroundDispatch(boolean isChecked) {
        prefsEditor.putInt("act_key_sync_position_to_camera", isChecked ? 1 : 0).apply();
        try {
            if (mBackgroundService != null) {
                mBackgroundService.getSettingCode("act_key_sync_position_to_camera");
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        setForegroundDispatch(isChecked);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.t2_3_connect_pos_info);

        mActionBar = getActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setTitle(R.string.I_4568);

        mPrefs = RemoteApplication.getInstance().getAppHelper();
        // Read once at creation, so a service that becomes available later is not seen by this
        // screen until it is created again.
        mBackgroundService = app.backgroundService;

        // 初回遷移対応
        if (hasPref("act_key_is_first_time_location_sync")) {
            // On the first visit only, the license screen is opened on top. The flag is cleared
            // right away, so it never shows again, even if the user backs out of it.
            startActivity(new Intent(this, T6ConnectPosLicenseActivity.class));

            prefsEditor.putBoolean("act_key_is_first_time_location_sync", false).apply();
        }

        mCameraSync = BgServiceHelper.getInstance();
        mPositionSwitch = (Switch) findViewById(R.id.position_switch);
        mPositionInfoText = (TextView) findViewById(R.id.position_info_text);
        // The listener is attached here, before onResume runs, so the setChecked calls in onResume
        // go through onCheckedChanged as well.
        mPositionSwitch.setOnCheckedChangeListener(this);

        new ArrayList<>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen, and the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();

        // Any positive stored value counts as on: 1 checks the switch and 0 unchecks it.
        // setChecked fires the listener only when the state actually changes, and then it only
        // writes back the value it just read.
        if (getIntPref("act_key_sync_position_to_camera") > 0) {
            mPositionSwitch.setChecked(true);
        } else {
            mPositionSwitch.setChecked(false);
        }
    }
}
