/*
 * Shows a screen with one switch that turns syncing the phone's time to the camera on or off,
 * along with the device's current time zone ID. Toggling stores 1 or 0 under the time-sync key
 * and, when a background service reference is held, passes that key to the service. onResume
 * restores the switch from the preference and refreshes the zone text.
 */
package com.belvelia.snapbridge.cmruact.ui.connection;

import android.app.ActionBar;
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
import java.util.TimeZone;

public class T2_4ConnectTimeActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private final String TAG = "T2_4ConnectTime";
    // Data
    private PreferenceStore mPrefs;
    private BgServiceHelper mCameraSync;

    private ILSBackgroundService mBackgroundService = null;

    // View
    private Switch mTimeSwitch;
    private TextView mTimeInfoText;
    private TextView mTimezoneInfoText;
    private ActionBar mActionBar = null;

    /**
     * The preference is applied first, so it stays saved when the service is null or its call
     * throws; the exception is caught and not passed on.
     */
    private void setForegroundDispatch(boolean isChecked) {
        prefsEditor.putInt("act_key_sync_time_to_camera", isChecked ? 1 : 0).apply();
        try {
            if (mBackgroundService != null) {
                mBackgroundService.getSettingCode("act_key_sync_time_to_camera");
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

        setContentView(R.layout.t2_4_connect_time);

        mActionBar = getActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setTitle(R.string.I_4569);

        mPrefs = RemoteApplication.getInstance().getAppHelper();
        // Taken once in onCreate; if the service only appears later, toggles here just update the
        // preference.
        mBackgroundService = app.backgroundService;
        mCameraSync = BgServiceHelper.getInstance();
        mTimeSwitch = (Switch) findViewById(R.id.time_switch);
        mTimeInfoText = (TextView) findViewById(R.id.time_info_text);
        mTimezoneInfoText = (TextView) findViewById(R.id.timezone_info_text);
        // Because the listener is set before onResume, restoring the switch state there can
        // trigger onCheckedChanged when the state differs.
        mTimeSwitch.setOnCheckedChangeListener(this);
        new ArrayList<>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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

        // A stored value above zero checks the switch; 0 unchecks it.
        if (getIntPref("act_key_sync_time_to_camera") > 0) {
            mTimeSwitch.setChecked(true);
        } else {
            mTimeSwitch.setChecked(false);
        }
        // Read again on every resume, so a zone changed in system settings while this screen was
        // in the background shows when the user returns, for example "Europe/Paris".
        TimeZone tz = TimeZone.getDefault();

        mTimezoneInfoText.setText(tz.getID());
    }
}
