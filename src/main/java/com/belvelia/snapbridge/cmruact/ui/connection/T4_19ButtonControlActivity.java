package com.belvelia.snapbridge.cmruact.ui.connection;

import android.os.Bundle;

import com.belvelia.snapbridge.cmruact.ui.common.RadioListSettingActivity;
import com.belvelia.snapbridge.cmruact.utils.codec.SettingIds;
import com.belvelia.snapbridge.sb360170.R;

/**
 * Radio list for the movie button control, camera property 0xDF65. Started by T3_20.
 */
public class T4_19ButtonControlActivity extends RadioListSettingActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showRadioList(R.string.start_title_button_control, 0xDF65, SettingIds.BUTTON_CONTROL_VALUES);
    }
}
