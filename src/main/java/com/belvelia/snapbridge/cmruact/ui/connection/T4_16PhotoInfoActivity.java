package com.belvelia.snapbridge.cmruact.ui.connection;

import android.os.Bundle;

import com.belvelia.snapbridge.cmruact.ui.common.RadioListSettingActivity;
import com.belvelia.snapbridge.cmruact.utils.codec.SettingIds;
import com.belvelia.snapbridge.sb360170.R;

/**
 * Radio list for the photo information the camera shows, camera property 0xD34C. Started by T3_16.
 */
public class T4_16PhotoInfoActivity extends RadioListSettingActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showRadioList(R.string.start_title_photo_info, 0xD34C, SettingIds.PHOTO_INFO);
    }
}
