/*
 * Shows and edits camera-related integer preferences: picture transfer on or off, import picture
 * size, self-timer and live view. Each resume reloads every control from the stored preferences
 * through postNfcTagEvent while initializing is true. This stops the transfer and self-timer
 * listeners from writing back values they were just given. After that, taps on a row toggle its
 * switch or radio, and the listeners store the new value. Live view decides whether the self-timer
 * controls are enabled, and turning it off also resets the self-timer preference to 0. A weakly
 * referenced handler, passed to setHandler, opens the camera top screen when it receives message
 * 10012.
 */
package com.belvelia.snapbridge.cmruact.ui.camera;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.sb360170.R;

import java.lang.ref.WeakReference;

/** NkLCameraSettingActivityクラス */
public class NkLCameraSettingActivity extends BaseActivity {

    private CompoundButton transferSwitch;
    private CompoundButton selfTimerSwitch;
    private TextView selfTimerTitle;
    private TextView selfTimerSubtitle;
    private CompoundButton liveViewSwitch;
    private RadioButton radio2mp;
    private RadioButton radioOriginal;
    private LinearLayout cameraSettingLayout;

    /**
     * ON_VALUE and OFF_VALUE are compared with the stored transfer preference, while ON_FLAG and
     * OFF_FLAG are written as the live view preference.
     */
    private final int ON_VALUE = 1;
    private final int OFF_VALUE = 0;
    private final int ON_FLAG = 1;
    private final int OFF_FLAG = 0;

    /**
     * Stays true from onCreate until the end of each onResume refresh, so that setChecked calls
     * made while loading do not rewrite the transfer and self-timer preferences.
     */
    private boolean initializing = true;

    /**
     * Kept in a field as well as being passed to setHandler, so the handler lives as long as the
     * activity does.
     */
    private ActivityHandler mHandler = null;

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any listener is attached, so no preference write can happen before the first
        // onResume has loaded the stored state.
        initializing = true;
        mHandler = new ActivityHandler(this);
        setHandler(mHandler);

        setTitle(R.string.IDS_UI_CS21_TITLE);

        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setContentView(R.layout.activity_nkl_camera_setting);

        cameraSettingLayout = (LinearLayout) findViewById(R.id.linearLayout_camera_setting);

        ViewGroup importSwitchBar = (ViewGroup) findViewById(R.id.transfer_switch_bar);
        if (importSwitchBar != null) {
            transferSwitch = (CompoundButton) importSwitchBar.findViewById(R.id.setting_switch_widget);
            final TextView title = (TextView) importSwitchBar.findViewById(R.id.setting_switch_text);
            title.setText(getString(R.string.IDS_UI_CS21_TOGLE_TRANSPORT));
            final TextView subTitle = (TextView) importSwitchBar.findViewById(R.id.setting_switch_sub_text);
            subTitle.setText(getString(R.string.IDS_UI_CS21_AUTO_TRANSPORT_DESC));
            // Tapping anywhere on the row toggles the switch, which in turn runs the
            // checked-change listener below.
            importSwitchBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    transferSwitch.toggle();
                }
            });
            transferSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    // The new state comes from flipping the stored value, not from isChecked. For
                    // example, a stored 0 becomes 1 and the settings layout is shown, while 1 or
                    // any other non-zero value becomes 0 and the layout is hidden.
                    if (!initializing) {
                        int isImportOn = getIntPref("act_key_transfer_picture");
                        if (isImportOn == NkLCameraSettingActivity.this.OFF_VALUE) {
                            cameraSettingLayout.setVisibility(View.VISIBLE);
                            putIntPref("act_key_transfer_picture", 1);
                        } else {
                            cameraSettingLayout.setVisibility(View.GONE);
                            putIntPref("act_key_transfer_picture", 0);
                        }

                        // Reloads every control from preferences, so the other switches match the
                        // newly shown or hidden layout. Because the switch already holds the new
                        // state, setChecked here does not fire this listener again.
                        postNfcTagEvent();
                    }
                }
            });
        }

        ViewGroup size2mp = (ViewGroup) findViewById(R.id.relativeLayout_2mp);
        if (size2mp != null) {
            TextView text1 = (TextView) size2mp.findViewById(R.id.text1);
            text1.setText(getString(R.string.IDS_UI_CS21_SIZE_2MP));
            radio2mp = (RadioButton) size2mp.findViewById(R.id.radio1);

            // The two size rows act as one radio group by hand. Each row checks its own radio,
            // unchecks the other one and stores 1 for 2MP or 0 for original.
            size2mp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    radio2mp.setChecked(true);
                    radioOriginal.setChecked(false);
                    putIntPref("act_key_remote_import_picture_size", 1);
                }
            });
        }

        ViewGroup sizeOriginal = (ViewGroup) findViewById(R.id.relativeLayout_original);
        if (sizeOriginal != null) {
            TextView text1 = (TextView) sizeOriginal.findViewById(R.id.text1);
            text1.setText(getString(R.string.IDS_UI_CS21_SIZE_ORIGINAL));
            radioOriginal = (RadioButton) sizeOriginal.findViewById(R.id.radio1);
            sizeOriginal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    radioOriginal.setChecked(true);
                    radio2mp.setChecked(false);
                    putIntPref("act_key_remote_import_picture_size", 0);
                }
            });
        }

        ViewGroup selfTimerSwitchBar = (ViewGroup) findViewById(R.id.self_timer_switch_bar);
        if (selfTimerSwitchBar != null) {
            selfTimerSwitch = (CompoundButton) selfTimerSwitchBar.findViewById(R.id.setting_switch_widget);
            selfTimerTitle = (TextView) selfTimerSwitchBar.findViewById(R.id.setting_switch_text);
            selfTimerTitle.setText(getString(R.string.IDS_UI_CS21_TOGGLE_SELF_TIMER));
            selfTimerSubtitle = (TextView) selfTimerSwitchBar.findViewById(R.id.setting_switch_sub_text);
            selfTimerSubtitle.setText(getString(R.string.IDS_UI_CS21_SELF_TIMER_DESC_ANDROID));
            selfTimerSwitchBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row only toggles the switch while the switch is enabled, which
                    // postNfcTagEvent and the live view listener allow only while live view is on.
                    if (selfTimerSwitch.isEnabled()) {
                        selfTimerSwitch.toggle();
                    }
                }
            });
            selfTimerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    if (!initializing) {
                        // The value is read back from the switch itself, so the stored value is 1
                        // for checked and 0 for unchecked.
                        int onOffValue = selfTimerSwitch.isChecked() ? 1 : 0;
                        putIntPref("act_key_self_timer", onOffValue);
                    }
                }
            });
        }

        ViewGroup liveViewSwitchBar = (ViewGroup) findViewById(R.id.live_view_switch_bar);
        if (liveViewSwitchBar != null) {
            liveViewSwitch = (CompoundButton) liveViewSwitchBar.findViewById(R.id.setting_switch_widget);
            final TextView title = (TextView) liveViewSwitchBar.findViewById(R.id.setting_switch_text);
            title.setText(getString(R.string.IDS_UI_CS21_LIVE_VIEW));
            liveViewSwitchBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    liveViewSwitch.toggle();
                }
            });
            liveViewSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    // This listener does not check initializing. It therefore also runs when
                    // postNfcTagEvent sets the switch to a different state, and writes the
                    // preferences in that case too.
                    int value;
                    boolean isChanged = liveViewSwitch.isChecked();
                    if (isChanged) {
                        selfTimerSwitch.setEnabled(true);
                        selfTimerTitle.setEnabled(true);
                        selfTimerSubtitle.setEnabled(true);
                        value = ON_FLAG;
                    } else {
                        selfTimerSwitch.setEnabled(false);
                        selfTimerTitle.setEnabled(false);
                        selfTimerSubtitle.setEnabled(false);
                        // Unchecking the self-timer fires its own listener, which stores 0 only
                        // when not initializing. The explicit write on the next line stores 0 in
                        // either case.
                        selfTimerSwitch.setChecked(false);
                        putIntPref("act_key_self_timer", 0);
                        value = OFF_FLAG;
                    }
                    // The live view preference is written on every change: 1 for on and 0 for off.
                    putIntPref("act_key_show_through_picture", value);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            // The settings menu item is consumed without any action.
            case R.id.action_settings:
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the flag again because onResume can also run after a pause, when the flag was
        // false.
        initializing = true;
        postNfcTagEvent();
        initializing = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The screen is kept on only while the activity is visible, from onStart to onStop.
        setKeepScreenOn(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        setKeepScreenOn(false);
        // isForeground comes from the base class. When it is false, the camera cache is cleared
        // and the activity finishes with result code 10001 and an empty intent.
        if (!isForeground) {
            clearCameraCache();
            Intent intent = new Intent();
            setResult(10001, intent);
            finish();
        }
    }

    /**
     * Loads each control from the integer preferences, and treats only the value 1 as on. Both
     * branches set the self-timer and live view switches and the self-timer enabled state in the
     * same way. Only the on branch shows the settings layout and sets the size radios. For
     * example, with transfer 0, live view 1 and self-timer 1, the layout is hidden, both switches
     * are checked and the self-timer controls are enabled.
     */
    private void postNfcTagEvent() {
        int isImportOn = getIntPref("act_key_transfer_picture");
        boolean isOn = (isImportOn == NkLCameraSettingActivity.this.ON_VALUE);
        transferSwitch.setChecked(isOn);

        if (isOn) {
            cameraSettingLayout.setVisibility(View.VISIBLE);
            int onOffValue = getIntPref("act_key_self_timer");

            // While initializing is true, this setChecked does not write back. The live view
            // setChecked below can still fire its own listener if its state changes.
            selfTimerSwitch.setChecked(onOffValue == 1);

            int showThroughFlag = getIntPref("act_key_show_through_picture");

            boolean isChecked = (showThroughFlag == 1);

            liveViewSwitch.setChecked(isChecked);

            if (isChecked) {
                selfTimerSwitch.setEnabled(true);
                selfTimerTitle.setEnabled(true);
                selfTimerSubtitle.setEnabled(true);
            } else {
                selfTimerSwitch.setEnabled(false);
                selfTimerTitle.setEnabled(false);
                selfTimerSubtitle.setEnabled(false);
            }

            // A stored 1 checks 2MP. Any other value, including 0, checks original.
            isOn = getIntPref("act_key_remote_import_picture_size") == 1;
            radio2mp.setChecked(isOn);
            radioOriginal.setChecked(!isOn);
        } else {
            cameraSettingLayout.setVisibility(View.GONE);
            int onOffValue = getIntPref("act_key_self_timer");

            selfTimerSwitch.setChecked(onOffValue == 1);

            int showThroughFlag = getIntPref("act_key_show_through_picture");

            boolean isChecked = (showThroughFlag == 1);

            liveViewSwitch.setChecked(isChecked);

            if (isChecked) {
                selfTimerSwitch.setEnabled(true);
                selfTimerTitle.setEnabled(true);
                selfTimerSubtitle.setEnabled(true);
            } else {
                selfTimerSwitch.setEnabled(false);
                selfTimerTitle.setEnabled(false);
                selfTimerSubtitle.setEnabled(false);
            }
        }
    }


    /** ActivityHandler */
    static final class ActivityHandler extends Handler {

        /**
         * The activity is held weakly, so a pending message does not keep a destroyed activity
         * reachable.
         */
        private final WeakReference<Activity> activityRef;

        /**
         * コンストラクタ.<br>
         *
         * @param activity アクティビティ
         */
        ActivityHandler(final Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        /**
         * ハンドルメッセージ.<br>
         *
         * @param msg メッセージ
         */
        @Override
        public final void handleMessage(final Message msg) {
            // Messages that arrive after the activity has been collected or while it is finishing
            // are dropped.
            NkLCameraSettingActivity activity = (NkLCameraSettingActivity) activityRef.get();
            if (activity == null) {
                return;
            }

            if (activity.isFinishing()) {
                return;
            }

            switch (msg.what) {
                // Starts the camera top screen with the application context rather than the
                // activity. All other message codes are ignored.
                case 10012:
                    activity.startCameraTop(activity.getApplicationContext());
                    break;
                default:
                    break;
            }
        }
    }
}
