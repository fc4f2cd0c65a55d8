/*
 * Builds the remote recording settings screen. onCreate registers three sub-setting rows in the
 * inherited settings list. Only when the launching intent carries is_rmt_activity as true does it
 * also wire an auto-transfer switch and two picture-size rows. Both choices are int preferences
 * read and written through getIntPref and putIntPref, and refreshViews is the one place that turns
 * them into the switch state, the visibility of the camera settings block and the checked radio
 * button. onClick sends row taps either to one of three sub-setting screens or to a picture-size
 * write.
 */
package com.belvelia.snapbridge.cmruact.ui.remote;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.ui.common.SettingBaseActivity;
import com.belvelia.snapbridge.sb360170.R;

import java.util.ArrayList;

public class CS2_1RmtRecSettingActivity extends SettingBaseActivity
        implements View.OnClickListener {

    private LinearLayout cameraSettingsLayout;
    private CompoundButton transferSwitch;
    private RadioButton  radio2mp;
    private RadioButton  radioOriginal;

    /**
     * These are the values written to act_key_transfer_picture. refreshViews treats only 1 as on,
     * so any other stored value shows the switch off.
     */
    private final int flagOn     = 1;
    private final int flagOff    = 0;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        setContentView(R.layout.cs2_1_rmt_rec_setting);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.I_4824);
        // deviceIds, items and mode are inherited from SettingBaseActivity. Each SettingItem here
        // pairs a row view with its separator view and passes 0 as the first argument.
        deviceIds = new int[0];
        items = new ArrayList<SettingBaseActivity.SettingItem>() {
            {
                add(new SettingItem(
                        0,
                        findViewById(R.id.movie_setting_btn),
                        findViewById(R.id.movie_setting_separator)
                ));
                add(new SettingItem(
                        0,
                        findViewById(R.id.photo_setting_btn),
                        findViewById(R.id.photo_setting_separator)
                ));
                add(new SettingItem(
                        0,
                        findViewById(R.id.photo_para_setting_btn),
                        findViewById(R.id.photo_para_setting__separator)
                ));
            }
        };
        mode = 0;
        Intent intent = getIntent();

        final boolean isRmtActivity = intent.getBooleanExtra("is_rmt_activity", false);

        // The transfer views below are looked up only in this branch, so the fields that
        // refreshViews uses stay null when the extra is absent or false.
        if (isRmtActivity) {
            findViewById(R.id.layout_rmt_setting).setVisibility(View.VISIBLE);
            cameraSettingsLayout = (LinearLayout)findViewById(R.id.linearLayout_camera_setting);

            ViewGroup transferSwitchBar = (ViewGroup)findViewById(R.id.transfer_switch_bar);
            transferSwitch = ((CompoundButton)transferSwitchBar.findViewById(R.id.setting_switch_widget));
            ((TextView)transferSwitchBar.findViewById(R.id.setting_switch_text)).setText(getString(R.string.IDS_UI_CS21_TOGLE_TRANSPORT));
            ((TextView)transferSwitchBar.findViewById(R.id.setting_switch_sub_text)).setText(getString(R.string.IDS_UI_CS21_AUTO_TRANSPORT_DESC));

            ViewGroup mp2 = (ViewGroup)findViewById(R.id.relativeLayout_2mp);
            mp2.setOnClickListener(this);
            ((TextView)mp2.findViewById(R.id.text1)).setText(getString(R.string.I_4606));
            radio2mp = (RadioButton)mp2.findViewById(R.id.radio1);
            ViewGroup original = (ViewGroup)findViewById(R.id.relativeLayout_original);
            original.setOnClickListener(this);
            ((TextView)original.findViewById(R.id.text1)).setText(getString(R.string.I_4607));
            radioOriginal = (RadioButton)original.findViewById(R.id.radio1);

            // This runs before the checked-change listener is attached, so setting the initial
            // switch state here does not write the preference.
            refreshViews();

            transferSwitchBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    transferSwitch.toggle();
                }
            });

            transferSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    // The stored value is flipped rather than copied from isChecked: 0 becomes
                    // flagOn and anything else becomes flagOff. For example, a stored 0 turns into
                    // 1, and refreshViews then shows the camera settings block.
                    if (getIntPref("act_key_transfer_picture") == 0) {
                        putIntPref("act_key_transfer_picture", flagOn);
                    } else {
                        putIntPref("act_key_transfer_picture", flagOff);
                    }
                    refreshViews();
                }
            });

        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        Intent intent = getIntent();
        final boolean isRmtActivity = intent.getBooleanExtra("is_rmt_activity", false);
        // This is the same guard as in onCreate, because refreshViews would otherwise touch the
        // null transfer views.
        if (isRmtActivity) {
            refreshViews();
        }
        // Called on every resume, whether or not the remote section is shown.
        hasLocationPermission();
    }

    /**
     * Precondition: call this only after the is_rmt_activity views were set up. A picture size of
     * 1 checks the 2MP radio button, and any other value, including 0, checks the original-size
     * one. When transfer is off, the camera settings block is hidden and the radio buttons are
     * left unchanged.
     */
    private void refreshViews() {
        final boolean transferPic = (getIntPref("act_key_transfer_picture") == flagOn);
        transferSwitch.setChecked(transferPic);
        if (transferPic){
            cameraSettingsLayout.setVisibility(View.VISIBLE);
            boolean smallMin = (getIntPref("act_key_remote_import_picture_size") == 1);
            radio2mp.setChecked(smallMin);
            radioOriginal.setChecked(!smallMin);
        }else {
            cameraSettingsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v){
        Intent movieIntent = new Intent(CS2_1RmtRecSettingActivity.this, CS3_1RmtRecMovieSettingActivity.class);
        Intent paraIntent = new Intent(CS2_1RmtRecSettingActivity.this, CS3_3RmtRecParameterSettingActivity.class);
        Intent photoIntent = new Intent(CS2_1RmtRecSettingActivity.this, CS3_2RmtRecImgSettingActivity.class);

        // The two radio buttons sit in separate row layouts, so each size branch unchecks the
        // other by hand before storing 1 for 2MP or 0 for original. Ids not listed here fall
        // through with no effect.
        switch (v.getId()) {
            case R.id.movie_setting_btn:
                startActivity(movieIntent);
                break;
            case R.id.photo_setting_btn:
                startActivity(photoIntent);
                break;
            case R.id.photo_para_setting_btn:
                startActivity(paraIntent);
                break;
            case R.id.relativeLayout_2mp:
                radio2mp.setChecked(true);
                radioOriginal.setChecked(false);
                putIntPref("act_key_remote_import_picture_size", 1);
                break;
            case R.id.relativeLayout_original:
                radioOriginal.setChecked(true);
                radio2mp.setChecked(false);
                putIntPref("act_key_remote_import_picture_size", 0);
                break;
        }
    }
}
