package com.belvelia.snapbridge.cmruact.ui.remote;

import android.os.Bundle;

import com.belvelia.snapbridge.cmruact.ui.common.RadioListSettingActivity;
import com.belvelia.snapbridge.cmruact.utils.codec.SettingIds;
import com.belvelia.snapbridge.sb360170.R;

/**
 * Radio list for the still image size, camera property 54054. Started by CS3_2 (extra BEFOREID_CS46, the current value, which the camera reports again).
 */
public class CS4_6RmtRecPixelSizeSettingActivity extends RadioListSettingActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showRadioList(R.string.start_title_pixel_size, 54054, SettingIds.PIXEL_NUMBER);
    }
}
