/*
 * Shows a settings screen of seven rows (app version, about, web support, connected camera, auto
 * import, location sync and time sync), each a layout whose title and state texts come from
 * parallel static arrays indexed by row number. refreshValues fills the shared values array from
 * the package version, a service string and three integer preferences. bindRow copies one row's
 * texts into its views and attaches a click listener that opens the matching screen. onCreate and
 * onResume both run refreshValues before binding every row, so the array is filled before bindRow
 * reads it; notification 20030 rebinds only the auto import row.
 */
package com.belvelia.snapbridge.cmruact.ui.etc;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.ui.common.NkLBackgroundServiceNotifyActivity;
import com.belvelia.snapbridge.cmruact.ui.connection.AutoImportActivity;
import com.belvelia.snapbridge.cmruact.ui.connection.ConnectionSettingsActivity;
import com.belvelia.snapbridge.cmruact.ui.connection.LocationSyncSettingsActivity;
import com.belvelia.snapbridge.cmruact.ui.connection.LocationTermsOfServiceActivity;
import com.belvelia.snapbridge.cmruact.ui.connection.TimeSyncSettingsActivity;
import com.belvelia.snapbridge.cmruact.ui.connection.pairing.FirstPairingExtra;
import com.belvelia.snapbridge.cmruact.ui.connection.pairing.PairingCameraSelectActivity;
import com.belvelia.snapbridge.cmruact.ui.init.NkLConnectFinishActivity;
import com.belvelia.snapbridge.cmruact.ui.init.NkLLicenceActivity;
import com.belvelia.snapbridge.cmruact.util.ErrorLog;
import com.belvelia.snapbridge.sb360170.R;

public class NkLInfoSettingsActivity extends NkLBackgroundServiceNotifyActivity {

    /**
     * Used as the log tag when the version lookup fails.
     */
    private final String TAG = "InfoSettingsActivity";

    // UI
    private final static int[] layoutIds = {
            R.id.layout_itemAppVersion,
            R.id.layout_itemAppAbout,
            R.id.layout_itemAppSupport,
            R.id.layout_itemConnectedCamera,
            R.id.layout_itemAutoImport,
            R.id.layout_itemLocationSync,
            R.id.layout_itemTimeSync,
    };
    /**
     * The about and support rows find their title under text1 instead of textView_title.
     */
    private final static int[] titleIds = {
            R.id.textView_title,
            R.id.text1,
            R.id.text1,
            R.id.textView_title,
            R.id.textView_title,
            R.id.textView_title,
            R.id.textView_title,
    };
    /**
     * A zero entry marks a row without a state text; it is never looked up because refreshValues
     * leaves the matching value null.
     */
    private final static int[] stateIds = {
            R.id.textView_state,
            0,
            0,
            R.id.textView_state,
            R.id.textView_state,
            R.id.textView_state,
            R.id.textView_state,
    };
    private final static int[] labelIds = {
            R.string.IDS_UI_S23_VERSION,
            R.string.IDS_UI_S23_ABOUT_APP,
            R.string.IDS_UI_S23_WEB_SUPPORT,
            R.string.IDS_UI_S23_CONNECT_CAMERA,
            R.string.IDS_UI_T1_AUTO_TRANSPORT,
            R.string.I_4568,
            R.string.IDS_UI_T1_SYNC_TIME,
    };
    /**
     * Static, so every instance of this activity shares it; values[i] holds the state text for row
     * i, or null for rows that show none.
     */
    private final static String[] values = new String[labelIds.length];

    /**
     * Collect the state texts shown in each row.
     */
    private void refreshValues(){
        // The version row shows the package versionName, or an empty string if the lookup fails.
        values[0] = readAppVersion();
        values[1] = null;
        values[2] = null;

        // A null service string becomes an empty string, which the click handler treats as no
        // paired camera and routes to pairing selection.
        String cameraName = getServiceString(2);
        if (cameraName == null){
            cameraName = "";
        }
        values[3] = cameraName;

        String valueOn  = getString(R.string.IDS_COMMON_ON);
        String valueOff = getString(R.string.IDS_COMMON_OFF);

        // Each toggle row shows ON when its integer preference is above zero, so 1 gives ON and 0
        // or any negative value gives OFF.
        int aaap = getIntPref("act_key_auto_import_picture");
        values[4] = (aaap > 0) ? valueOn : valueOff;

        int sync = getIntPref("act_key_sync_position_to_camera");
        values[5] = (sync > 0) ? valueOn : valueOff;

        int syncTime = getIntPref("act_key_sync_time_to_camera");
        values[6] = (syncTime > 0) ? valueOn : valueOff;
    }

    /**
     * Set the texts of a row and bind its click event.
     * @param buttonNo Button index number.
     */
    private void bindRow(int buttonNo){

        // The click handler switches on the clicked view's id, which is this same layout id.
        final int viewId = layoutIds[buttonNo];
        ViewGroup viewLayoutContent1 = (ViewGroup)findViewById(viewId);
        if (viewLayoutContent1 != null){
            TextView textTitle = (TextView)viewLayoutContent1.findViewById(titleIds[buttonNo]);
            if (textTitle != null){
                String title = getString(labelIds[buttonNo]);
                textTitle.setText(title);
            }
            // A null value leaves the state view untouched, which also keeps the zero state id of
            // the about and support rows from being looked up.
            String value = values[buttonNo];
            if (value != null){
                TextView stateContent1 = (TextView)viewLayoutContent1.findViewById(stateIds[buttonNo]);
                if (stateContent1 != null){
                    stateContent1.setText(value);
                }
            }
            // The version row only displays text and gets no listener.
            if (viewId != R.id.layout_itemAppVersion)
            {
                // setOnClickListener replaces any earlier listener, so rebinding on every resume
                // does not stack handlers.
                viewLayoutContent1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public final void onClick(final View v) {
                        Intent intent = null;
                        boolean withLog = false;
                        switch (v.getId()) {
                            case R.id.layout_itemAppAbout:
                                intent = new Intent(NkLInfoSettingsActivity.this, NkLLicenceActivity.class);
                                intent.putExtra("LicenceViewOnly", true);
                                break;

                            case R.id.layout_itemAppSupport:
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://imaging.example/support/"));
                                break;

                            case R.id.layout_itemConnectedCamera:
                                // Uses the camera name cached at the last refresh, so the choice
                                // matches what the row currently shows.
                                String value = values[3];

                                // An empty name opens camera selection for pairing, passing this
                                // class's simple name as the caller and requesting the vertical
                                // open animation; a non-empty name opens the connection settings.
                                if (value.equals("")) {
                                    withLog = true;
                                    intent = new Intent(NkLInfoSettingsActivity.this, PairingCameraSelectActivity.class);
                                    intent.putExtra("PairingCalledActivity",NkLInfoSettingsActivity.class.getSimpleName());
                                } else {
                                    intent = new Intent(NkLInfoSettingsActivity.this, ConnectionSettingsActivity.class);
                                }
                                break;

                            case R.id.layout_itemAutoImport:
                                intent = new Intent(NkLInfoSettingsActivity.this, AutoImportActivity.class);
                                break;

                            case R.id.layout_itemLocationSync:
                                // While the preference key is absent the location row goes
                                // straight to its settings; once the key exists, the terms of
                                // service screen opens instead.
                                if (!hasPref("act_key_is_first_time_location_sync")) {
                                    intent = new Intent(NkLInfoSettingsActivity.this, LocationSyncSettingsActivity.class);
                                }
                                else {
                                    intent = new Intent(NkLInfoSettingsActivity.this, LocationTermsOfServiceActivity.class);
                                }
                                break;

                            case R.id.layout_itemTimeSync:
                                intent = new Intent(NkLInfoSettingsActivity.this, TimeSyncSettingsActivity.class);
                                break;
                        }
                        if (intent != null) {
                            startActivity(intent);
                            // overridePendingTransition must follow startActivity to affect that
                            // transition; only the pairing path sets withLog.
                            if (withLog) {
                                overridePendingTransition(R.anim.act_vertical_open_anim, R.anim.act_vertical_enter_anim);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Read a versionName from App's data.
     * @return Version name
     */
    private String readAppVersion(){
        PackageManager pm = getPackageManager();
        String result = "";
        try {
            // Flags 0 asks for basic package data only, which already includes versionName.
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            result = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            ErrorLog.logStackTrace(TAG, e);
        }
        return result;
    }

    /**
     * Redraw TextView.
     * @param serviceNotifyId Message ID Service send UI.
     * @param result Notify result.
     * @param priority Not used here.
     * @param param Not used here.
     */
    @Override
    public final void onServiceNotify(int serviceNotifyId, int result, int priority, Object param){
        // Base handling runs first; here only notification 20030 is acted on, recomputing the auto
        // import ON/OFF text from its preference and rebinding row 4 alone.
        super.onServiceNotify(serviceNotifyId, result, priority, param);

        switch (serviceNotifyId){
            case 20030:
                String valueOn  = getString(R.string.IDS_COMMON_ON);
                String valueOff = getString(R.string.IDS_COMMON_OFF);
                int aaap = getIntPref("act_key_auto_import_picture");
                values[4] = (aaap > 0) ? valueOn : valueOff;
                bindRow(4);
                break;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_info_settings);

        hasLocationPermission();

        // On first pairing, the connect finish screen is launched with the service string as the
        // camera model, before this screen's rows are filled.
        if (FirstPairingExtra.isFirstPairing(this)) {
            final String model = getServiceString(2);
            NkLConnectFinishActivity.launch(this, model);
        }

        // Values must be computed before any bindRow call reads them.
        refreshValues();
        for( int i = 0 ; i < layoutIds.length ; i++ ) {
            bindRow(i);
        }

        ActionBar actionBar = getActionBar();
        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * No items are inflated; returning true still lets the options menu be shown.
     */
    @Override public boolean onCreateOptionsMenu(final Menu menu) {
        return true;
    }

    @Override public void onDestroy() {
        super.onDestroy();
        proceedWithLocation();
    }

    @Override public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The action bar's up arrow, enabled in onCreate, closes this screen.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override public void onResume() {
        super.onResume();

        // Resets the base class flag showDisconnectDialog each time the screen comes back.
        this.showDisconnectDialog = false;
        // Refreshing and rebinding on every resume picks up preference and camera changes made in
        // the screens this one opens.
        refreshValues();

        for( int i = 0 ; i < layoutIds.length ; i++ ) {
            bindRow( i );
        }
    }
}
