package com.belvelia.snapbridge.cmruact.ui.connection;

import android.os.Bundle;

import com.belvelia.snapbridge.cmruact.ui.common.RadioListSettingActivity;
import com.belvelia.snapbridge.cmruact.utils.codec.SettingIds;
import com.belvelia.snapbridge.sb360170.R;

/**
 * Radio list for the camera's operation sound, camera property 0xD320. Started by T2_5 (row set_operation_sound).
 */
public class T3_4ButtonSoundSettingActivity extends RadioListSettingActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showRadioList(R.string.start_title_operation_sound, 0xD320, SettingIds.OPERATION_SOUND);
    }
}
