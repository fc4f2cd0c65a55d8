/*
 * Shows the exposure compensation choices through the shared RadioListSettingActivity, which gets
 * a title, the camera property id and the SettingIds labels; onCreate adds nothing else.
 */
package com.belvelia.snapbridge.cmruact.ui.remote;

import android.os.Bundle;

import com.belvelia.snapbridge.cmruact.ui.common.RadioListSettingActivity;
import com.belvelia.snapbridge.cmruact.utils.codec.SettingIds;
import com.belvelia.snapbridge.sb360170.R;

/**
 * Radio list for the exposure compensation, camera property 20496. Started by CS3_3.
 */
public class CS4_10RmtRecExposureOffsetSettingActivity extends RadioListSettingActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showRadioList(R.string.start_title_exposure_offset, 20496, SettingIds.exposureOffsetLabels);
    }
}
