package com.belvelia.snapbridge.cmruact.ui.remote;

import android.os.Bundle;

import com.belvelia.snapbridge.cmruact.ui.common.RadioListSettingActivity;
import com.belvelia.snapbridge.cmruact.utils.codec.SettingIds;
import com.belvelia.snapbridge.sb360170.R;

/**
 * Radio list for the self-timer delay, camera property 54085. Started by CS3_2 (extra BEFOREID_CS411, the current value, which the camera reports again).
 */
public class CS4_11RmtRecSelfTimerSettingActivity extends RadioListSettingActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showRadioList(R.string.start_title_self_timer, 54085, SettingIds.SELF_TIMER);
    }
}
