/*
 * Shows the colour choices through the shared RadioListSettingActivity, which gets a title, the
 * camera property id and the SettingIds labels; onCreate adds nothing else.
 */
package com.belvelia.snapbridge.cmruact.ui.remote;

import android.os.Bundle;

import com.belvelia.snapbridge.cmruact.ui.common.RadioListSettingActivity;
import com.belvelia.snapbridge.cmruact.utils.codec.SettingIds;
import com.belvelia.snapbridge.sb360170.R;

/**
 * Radio list for the colour setting, camera property 54056. Started by CS3_3.
 */
public class CS4_9RmtRecColorSettingActivity extends RadioListSettingActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showRadioList(R.string.start_title_color, 54056, SettingIds.colorLabels);
    }
}
