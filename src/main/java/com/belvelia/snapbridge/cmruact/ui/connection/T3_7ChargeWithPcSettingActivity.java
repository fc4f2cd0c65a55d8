package com.belvelia.snapbridge.cmruact.ui.connection;

import android.os.Bundle;

import com.belvelia.snapbridge.cmruact.ui.common.RadioListSettingActivity;
import com.belvelia.snapbridge.cmruact.utils.codec.SettingIds;
import com.belvelia.snapbridge.sb360170.R;

/**
 * Radio list for charging the camera from a computer, camera property 0xD333. Started by T2_5.
 */
public class T3_7ChargeWithPcSettingActivity extends RadioListSettingActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showRadioList(R.string.start_title_usb_charge, 0xD333, SettingIds.USB_CHARGE);
    }
}
