package com.belvelia.snapbridge.cmruact.ui.remote;

import android.os.Bundle;

import com.belvelia.snapbridge.cmruact.ui.common.RadioListSettingActivity;
import com.belvelia.snapbridge.cmruact.utils.codec.SettingIds;
import com.belvelia.snapbridge.sb360170.R;

/**
 * Radio list for the still shooting mode, camera property 20499. Started by CS3_2.
 */
public class CS4_12RmtRecShootingModeSettingActivity extends RadioListSettingActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showRadioList(R.string.start_title_shooting_mode, 20499, SettingIds.PHOTO_SHOOTING_MODE);
    }
}
