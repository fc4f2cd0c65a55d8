package com.belvelia.snapbridge.cmruact.ui.connection;

import android.os.Bundle;

import com.belvelia.snapbridge.cmruact.ui.common.RadioListSettingActivity;
import com.belvelia.snapbridge.cmruact.utils.codec.SettingIds;
import com.belvelia.snapbridge.sb360170.R;

/**
 * Radio list for the order in which the camera shows the date, camera property 0xD330. Started by T3_3, which labels the same code with this map.
 */
public class T4_3DateDisplayOrder extends RadioListSettingActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showRadioList(R.string.start_title_date_order, 0xD330, SettingIds.threeLevelLabelsB);
    }
}
