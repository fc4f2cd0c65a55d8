/*
 * Shows a switch for the place-based auto setting, loads its state from an int pref on each
 * resume, and writes the new value back to that pref whenever setForegroundDispatch is called.
 */
package com.belvelia.snapbridge.cmruact.ui.etc;

import android.os.Bundle;

import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.ui.common.widgets.SwitchBar;
import com.belvelia.snapbridge.sb360170.R;

/**
 * クレジットテロップの位置による自動設定を切り替える画面
 */
public class NkLCreditPlaceRangeActivity extends BaseActivity implements SwitchBar.SwitchBarListener {

    private SwitchBar switchBar;

    @Override
    public final void setForegroundDispatch(final boolean isEnabled) {
        // Stored as an int through CreditKeys, the same key and form that NkLCreditAddActivity
        // reads.
        int value = CreditKeys.toInt(isEnabled);
        putIntPref("act_key_stamp_auto_setting_with_position", value);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_place_range);

        switchBar = (SwitchBar) findViewById(R.id.switchBar_placeRange_Enable);
    }

    @Override
    public void onPause() {
        super.onPause();
        switchBar.removeSwitchBarListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.showDisconnectDialog = false;

        int sValue = getIntPref("act_key_stamp_auto_setting_with_position");
        boolean autoPositionEnabled = CreditKeys.toBoolean(sValue);

        // The checked state is set before the listener is added. Removing the listener in onPause
        // keeps the registrations paired.
        switchBar.setChecked(autoPositionEnabled);
        switchBar.addSwitchBarListener(this);
        switchBar.updateView();

    }
}
