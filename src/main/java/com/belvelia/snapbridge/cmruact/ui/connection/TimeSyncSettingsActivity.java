/*
 * Shows a switch for syncing time to the camera, backed by the integer preference
 * act_key_sync_time_to_camera, plus a description and the device's current time zone ID. onResume
 * restores the switch from the preference and attaches this activity as its listener, and onPause
 * detaches it. setForegroundDispatch writes each toggle back.
 */
package com.belvelia.snapbridge.cmruact.ui.connection;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.ui.common.widgets.SwitchBar;
import com.belvelia.snapbridge.sb360170.R;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * タイムゾーン同期設定画面
 */
public class TimeSyncSettingsActivity extends BaseActivity implements SwitchBar.SwitchBarListener {

    private SwitchBar switchBar;

    /**
     * ONOFFチェンジ。
     *
     * @param isChecked
     */
    @Override
    public final void setForegroundDispatch(boolean isChecked) {
        // Stored as 1 or 0; onResume treats any value above 0 as on.
        putIntPref("act_key_sync_time_to_camera", isChecked ? 1 : 0);
    }

    /**
     * 作成。
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_time_sync_settings);

        //ActionBar setting
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        switchBar = (SwitchBar) findViewById(R.id.switchBar_timeSync);

        TextView descriptionText = (TextView) findViewById(R.id.textView_timeSyncDescription);
        // The description joins two string resources with a line break.
        CharSequence textTimeSync = getString(R.string.IDS_UI_T24_ADJUST_TIME) + "\n"//時間同期
                + getString(R.string.IDS_COMMON_NOTICE_FOR_CAMERA);//ノート
        descriptionText.setText(textTimeSync);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            //戻るアイコン押下
            case android.R.id.home:
                finish();
                // Home finishes the screen and consumes the event, so the superclass handler is
                // not called for it.
                return true;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 一時停止。
     */
    @Override
    public void onPause() {
        super.onPause();
        // Detaching here pairs with the attach in onResume, so toggle callbacks arrive only while
        // the screen is in the foreground.
        switchBar.removeSwitchBarListener(this);
    }

    /**
     * 再開。
     */
    @Override
    public void onResume() {
        super.onResume();

        // The inherited showDisconnectDialog flag is cleared on every resume.
        showDisconnectDialog = false;

        //永続化されている取得
        boolean isNeedSync = getIntPref("act_key_sync_time_to_camera") > 0;
        // The stored state is applied before this activity is added as a listener.
        switchBar.setChecked(isNeedSync);
        switchBar.addSwitchBarListener(this);
        switchBar.updateView();

        // タイムゾーンの取得
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        String id = tz.getID();

        ViewGroup layout = (ViewGroup) findViewById(R.id.timezoneLayout);
        TextView titleText = (TextView) layout.findViewById(R.id.textView_title);
        titleText.setText(getString(R.string.IDS_UI_T24_TIME_ZONE));
        TextView stateText = (TextView) layout.findViewById(R.id.textView_state);
        stateText.setText(id);


    }


}
