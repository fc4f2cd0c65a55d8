package com.belvelia.snapbridge.cmruact.ui.remote;

import android.os.Bundle;

import com.belvelia.snapbridge.cmruact.ui.common.RadioListSettingActivity;
import com.belvelia.snapbridge.cmruact.utils.codec.SettingIds;
import com.belvelia.snapbridge.sb360170.R;

/**
 * Radio list for the video signal (NTSC or PAL), camera property 54053. Started by CS3_1.
 */
public class CS4_5RmtRecVideoSignalSettingActivity extends RadioListSettingActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showRadioList(R.string.start_title_video_signal, 54053, SettingIds.VIDEO_SIGNAL);
    }
}
