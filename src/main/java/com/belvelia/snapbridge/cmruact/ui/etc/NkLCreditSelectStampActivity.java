/*
 * Lets the user switch on and choose the stamp type for one of two stamp slots held in a
 * StampSettings passed in by intent. onCreate resolves the slot by taking the settingNumber
 * extra's index into creditSetting.currentItems(). onResume brings the switch and radio group in
 * line with that slot and attaches listeners that write the user's choices back into it. The Up
 * action returns both extras to the caller. The switch listener is added in onResume and removed
 * in onPause, so it is registered only while the screen is in front.
 */
package com.belvelia.snapbridge.cmruact.ui.etc;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.ui.common.widgets.SwitchBar;
import com.belvelia.snapbridge.sb360170.R;

public class NkLCreditSelectStampActivity extends BaseActivity implements SwitchBar.SwitchBarListener {
    /**
     * The slot being edited; both setForegroundDispatch and the radio listener write into it, so
     * it must be resolved in onCreate before onResume runs.
     */
    StampSlot stampSetting;
    private SwitchBar switchBar;
    private SetNumber settingNumber = null;
    private StampSettings creditSetting = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_select_stamp);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        this.switchBar = (SwitchBar) findViewById(R.id.switchBar_stampEnable);
        this.settingNumber = (SetNumber) getIntent().getSerializableExtra("settingNumber");
        this.creditSetting = (StampSettings) getIntent().getSerializableExtra("credit_setting_on_intent");
        // Both extras must be present, since a missing one leaves a null that this line
        // dereferences; the slot is picked by settingNumber's index field.
        this.stampSetting = this.creditSetting.currentItems()[this.settingNumber.index];
    }

    @Override
    public void onPause() {
        super.onPause();
        this.switchBar.removeSwitchBarListener(this);
    }

    @Override
    public final void setForegroundDispatch(boolean on) {
        // Hides the radio group when the stamp is switched off and shows it when on, then records
        // the state on the slot.
        completeRequest(on);
        this.stampSetting.enabled = on;
    }

    private void completeRequest(boolean on) {
        // 0 is VISIBLE and 4 is INVISIBLE; INVISIBLE rather than GONE keeps the group's space in
        // the layout.
        findViewById(R.id.radioGroup_stamp).setVisibility(on ? 0 : 4);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.showDisconnectDialog = false;
        switch (this.settingNumber) {
            case SETNUM_1:
                setTitle(R.string.IDS_UI_CP31_CONFIG1);
                break;
            case SETNUM_2:
                setTitle(R.string.IDS_UI_CP31_CONFIG2);
                break;
        }
        // The switch, its listener and the radio-group visibility are restored from the slot on
        // every resume, so returning from another screen shows the slot's current state.
        this.switchBar.setChecked(this.stampSetting.enabled);
        this.switchBar.addSwitchBarListener(this);
        this.switchBar.updateView();
        completeRequest(this.stampSetting.enabled);
        // Starting value chosen so that the STAMP_USER_LOGO case, which leaves it alone, checks
        // the logo button.
        int checkId = R.id.radio_user_logo;
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup_stamp);
        // The other slot: editing SETNUM_1 inspects SETNUM_2, and any other setting number
        // inspects SETNUM_1.
        SetNumber key = this.settingNumber == SetNumber.SETNUM_1 ? SetNumber.SETNUM_2 : SetNumber.SETNUM_1;
        StampSlot slot = this.creditSetting.currentItems()[key.index];
        // The logo can only be used by one of the two settings
        if (slot.type.equals(StampType.STAMP_USER_LOGO)) {
            ((RadioButton) findViewById(R.id.radio_user_logo)).setVisibility(4);
        }
        // Maps the slot's type to its radio button; any type not listed, STAMP_PHOTO_INFO
        // included, falls through to radio_photo_info.
        switch (this.stampSetting.type) {
            case STAMP_PHOTO_DATE:
                checkId = R.id.radio_photo_date;
                break;
            case STAMP_EXIF_COMMENT:
                checkId = R.id.radio_comment_exit;
                break;
            case STAMP_EXIF_COPYRIGHT:
                checkId = R.id.radio_copy_right_exif;
                break;
            case STAMP_USER_COMMENT:
                checkId = R.id.radio_user_comment;
                break;
            case STAMP_USER_LOGO:
                break;
            default:
                checkId = R.id.radio_photo_info;
                break;
        }
        // On the first resume no radio listener is attached yet, so this initial check does not
        // write to the slot.
        radioGroup.check(checkId);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(RadioGroup group, int onId) {
                RadioButton selectedButton = (RadioButton) NkLCreditSelectStampActivity.this.findViewById(onId);
                // Fallback for an id that matches no case below, so the slot's type is never set
                // to null here.
                StampType type = StampType.STAMP_PHOTO_INFO;
                switch (selectedButton.getId()) {
                    case R.id.radio_photo_info:
                        type = StampType.STAMP_PHOTO_INFO;
                        break;
                    case R.id.radio_photo_date:
                        type = StampType.STAMP_PHOTO_DATE;
                        break;
                    case R.id.radio_user_comment:
                        type = StampType.STAMP_USER_COMMENT;
                        break;
                    case R.id.radio_user_logo:
                        type = StampType.STAMP_USER_LOGO;
                        break;
                    case R.id.radio_copy_right_exif:
                        type = StampType.STAMP_EXIF_COPYRIGHT;
                        break;
                    case R.id.radio_comment_exit:
                        type = StampType.STAMP_EXIF_COMMENT;
                        break;
                }
                // Writes straight into the slot object; nothing is handed back until the Up action
                // returns creditSetting.
                NkLCreditSelectStampActivity.this.stampSetting.type = type;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent intent = getIntent();
            // Reuses the launching intent, so its other extras go back too; -1 is RESULT_OK.
            intent.putExtra("settingNumber", this.settingNumber);
            intent.putExtra("credit_setting_on_intent", this.creditSetting);
            setResult(-1, intent);
            finish();
        }
        // Still delegates to the superclass after finishing, so its handling of the item also
        // runs.
        return super.onOptionsItemSelected(item);
    }
}
