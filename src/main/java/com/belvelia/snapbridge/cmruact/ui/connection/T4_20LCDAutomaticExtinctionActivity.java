package com.belvelia.snapbridge.cmruact.ui.connection;

import android.os.Bundle;

import com.belvelia.snapbridge.cmruact.ui.common.RadioListSettingActivity;
import com.belvelia.snapbridge.cmruact.utils.codec.SettingIds;
import com.belvelia.snapbridge.sb360170.R;

/**
 * Radio list for turning the monitor off during movie recording, camera property 0xDF66. Started by T3_20.
 */
public class T4_20LCDAutomaticExtinctionActivity extends RadioListSettingActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showRadioList(R.string.start_title_lcd_auto_off, 0xDF66, SettingIds.LCD_AUTOMATIC_EXTINCTION_VALUES);
    }
}
