/*
 * Edits the credit stamp settings: the switch turns adding a credit on or off, and rows lead to
 * the type and time range screens. Each onResume rereads the on/off prefs. When a saved setting is
 * flagged, it also rebuilds creditSetting from many int and string prefs, then fills the rows and
 * draws a preview bitmap. The type row passes creditSetting to NkLCreditTypeActivity for a result,
 * and onActivityResult swaps in the returned object before the next onResume. The switch listener
 * is added in onResume and removed in onPause, so each add is paired with exactly one removal.
 */
package com.belvelia.snapbridge.cmruact.ui.etc;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.ui.common.widgets.SwitchBar;
import com.belvelia.snapbridge.sb360170.R;

import java.io.Serializable;

/**
 * クレジットテロップの設定をする画面
 */
public class NkLCreditAddActivity
        extends BaseActivity
        implements SwitchBar.SwitchBarListener {

    /**
     * Must match the case label in onActivityResult, or results from the type screen are ignored.
     */
    private final int requestCode = 1000;
    private boolean creditEnabled;
    private boolean timedEnabled;
    private boolean autoPositionEnabled;
    private SwitchBar switchBar;
    /**
     * Holds the stamp state that onResume edits and that is passed to the type screen. It is
     * replaced, not copied, when that screen returns RESULT_OK.
     */
    StampSettings creditSetting = null;

    public NkLCreditAddActivity() {
        super();
    }


    private void postNfcTagEvent() {
        // CreditKeys.toBoolean turns each stored int into a flag. The same three keys are read on
        // every resume, so changes made on the child screens are picked up.
        int sValue1 = getIntPref("modules_creditstamp_add_credit");
        creditEnabled = CreditKeys.toBoolean(sValue1);
        int sValue2 = getIntPref("modules_creditstamp_timed");
        timedEnabled = CreditKeys.toBoolean(sValue2);
        int sValue3 = getIntPref("act_key_stamp_auto_setting_with_position");
        autoPositionEnabled = CreditKeys.toBoolean(sValue3);
    }

    @Override
    public final void setForegroundDispatch(final boolean isEnabled) {
        // The pref is written right away, so EtcTopActivity's credit row shows the new state on
        // its next resume, without waiting for the Up button.
        creditEnabled = isEnabled;
        putIntPref("modules_creditstamp_add_credit", CreditKeys.toInt(creditEnabled));
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results are only used with RESULT_OK and a non-null intent. Cancelling the type screen
        // keeps the current creditSetting.
        if (resultCode == Activity.RESULT_OK && intent != null) {
            switch (requestCode) {
                case 1000:
                    Serializable key = intent.getSerializableExtra("credit_setting_on_intent");
                    // This runs before onResume, so the returned settings are displayed. If the
                    // saved-setting flag is set, though, onResume overwrites the fields it reads
                    // from prefs.
                    creditSetting = (StampSettings) key;
                    break;
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_add);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Defaults are built from the resources, so onResume always has an object to fill in.
        if (creditSetting == null) {
            creditSetting = new StampSettings(getResources());
        }

        switchBar = (SwitchBar) findViewById(R.id.switchBar_creditEnable);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Before leaving, the prefs are reread and the add-credit flag is written back.
            postNfcTagEvent();
            putIntPref("modules_creditstamp_add_credit", CreditKeys.toInt(creditEnabled));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the add in onResume, so the listener is never registered twice across
        // pause/resume cycles.
        switchBar.removeSwitchBarListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.showDisconnectDialog = false;

        postNfcTagEvent();
        int sValue1 = getIntPref("key_credit_has_saved_setting");
        boolean hasSavedSetting = CreditKeys.toBoolean(sValue1);
        // Without the flag, creditSetting keeps its current values: the defaults, or an object
        // returned by the type screen.
        if(hasSavedSetting) {
            int sValue = getIntPref("key_credit_type");
            creditSetting.activeType = CreditKeys.enumFromId(ItemType.class, sValue);

            int sValue2 = getIntPref("key_credit_type_info_place");
            creditSetting.places[ItemType.TYPE_INFO.index] = CreditKeys.enumFromId(Placement.class, sValue2);
            int sValue3 = getIntPref("key_credit_type_comment_place");
            creditSetting.places[ItemType.TYPE_COMMENT.index] = CreditKeys.enumFromId(Placement.class, sValue3);

            String sComent = getStringPref("key_credit_type_comment_comment");
            String comment = "";
            // A missing comment pref becomes an empty string, so comment is never null.
            if(sComent != null) {
                comment = sComent;
            }
            creditSetting.comment = comment;

            int sValue4 = getIntPref("key_credit_type_logo_place");
            creditSetting.places[ItemType.TYPE_LOGO.index] = CreditKeys.enumFromId(Placement.class, sValue4);
            creditSetting.position = getIntPref("key_credit_type_logo_logo");

            int sValue5 = getIntPref("key_credit_type_date_place");
            creditSetting.places[ItemType.TYPE_DATE.index] = CreditKeys.enumFromId(Placement.class, sValue5);

            int sValue6 = getIntPref("key_credit_custom1_src");
            creditSetting.previews[ItemType.TYPE_CUSTOM1.index] = CreditKeys.enumFromId(CreditPreview.class, sValue6);
            // Each custom1 slot reads five options by column: 0 enabled, 1 stamp type, 2 user
            // comment text, 3 user logo place and 4 user logo index.
            for(int i = 0; i < SetNumber.getNoneIndex(); i++) {
                if(i != SetNumber.SETNUM_NONE.index) {
                    int sValue7 = getIntPref(CreditKeys.creditCustom1Options[i][0]);
                    creditSetting.custom1Items[i].enabled = CreditKeys.toBoolean(sValue7);
                    int sValue8 = getIntPref(CreditKeys.creditCustom1Options[i][1]);
                    creditSetting.custom1Items[i].type = CreditKeys.enumFromId(StampType.class, sValue8);
                    String sUserComent = getStringPref(CreditKeys.creditCustom1Options[i][2]);
                    String userComment="";
                    if(sUserComent != null) {
                        userComment = sUserComent;
                    }
                    creditSetting.custom1Items[i].items[StampType.STAMP_USER_COMMENT.index].text = userComment;
                    int sValue9 = getIntPref(CreditKeys.creditCustom1Options[i][3]);
                    creditSetting.custom1Items[i].items[StampType.STAMP_USER_LOGO.index].place = CreditKeys.enumFromId(Placement.class, sValue9);
                    creditSetting.custom1Items[i].items[StampType.STAMP_USER_LOGO.index].index = getIntPref(CreditKeys.creditCustom1Options[i][4]);
                    // For every other stamp type j, style, size, color and place come from columns
                    // 0–3 of creditCustom1Settings[i][j]. STAMP_COUNT and STAMP_USER_LOGO are
                    // skipped, because the logo only has the place and index read above.
                    for(int j = 0; j < StampType.getCount(); j++) {
                        if(j != StampType.STAMP_COUNT.index && j != StampType.STAMP_USER_LOGO.index) {
                            int sValue10 = getIntPref(CreditKeys.creditCustom1Settings[i][j][0]);
                            creditSetting.custom1Items[i].items[j].style = CreditKeys.enumFromId(FontStyle.class, sValue10);
                            int sValue11 = getIntPref(CreditKeys.creditCustom1Settings[i][j][1]);
                            creditSetting.custom1Items[i].items[j].size = CreditKeys.enumFromId(SizeType.class, sValue11);
                            int sValue12 = getIntPref(CreditKeys.creditCustom1Settings[i][j][2]);
                            creditSetting.custom1Items[i].items[j].color = CreditKeys.enumFromId(ColorType.class, sValue12);
                            int sValue13 = getIntPref(CreditKeys.creditCustom1Settings[i][j][3]);
                            creditSetting.custom1Items[i].items[j].place = CreditKeys.enumFromId(Placement.class, sValue13);
                        }
                    }
                }
            }

            // Custom2 is loaded exactly like custom1, but with its own creditCustom2Options and
            // creditCustom2Settings key tables.
            int sValue14 = getIntPref("key_credit_custom2_src");
            creditSetting.previews[ItemType.TYPE_CUSTOM2.index] = CreditKeys.enumFromId(CreditPreview.class, sValue14);
            for(int i = 0; i < SetNumber.getNoneIndex(); i++) {
                if(i != SetNumber.SETNUM_NONE.index) {
                    int sValue15 = getIntPref(CreditKeys.creditCustom2Options[i][0]);
                    creditSetting.custom2Items[i].enabled = CreditKeys.toBoolean(sValue15);
                    int sValue16 = getIntPref(CreditKeys.creditCustom2Options[i][1]);
                    creditSetting.custom2Items[i].type = CreditKeys.enumFromId(StampType.class, sValue16);
                    String sUserComent = getStringPref(CreditKeys.creditCustom2Options[i][2]);
                    String userComment="";
                    if(sUserComent != null) {
                        userComment = sUserComent;
                    }
                    creditSetting.custom2Items[i].items[StampType.STAMP_USER_COMMENT.index].text = userComment;
                    int sValue17 = getIntPref(CreditKeys.creditCustom2Options[i][3]);
                    creditSetting.custom2Items[i].items[StampType.STAMP_USER_LOGO.index].place = CreditKeys.enumFromId(Placement.class, sValue17);
                    creditSetting.custom2Items[i].items[StampType.STAMP_USER_LOGO.index].index = getIntPref(CreditKeys.creditCustom2Options[i][4]);
                    for(int j = 0; j < StampType.getCount(); j++) {
                        if(j != StampType.STAMP_COUNT.index && j != StampType.STAMP_USER_LOGO.index) {
                            int sValue18 = getIntPref(CreditKeys.creditCustom2Settings[i][j][0]);
                            creditSetting.custom2Items[i].items[j].style = CreditKeys.enumFromId(FontStyle.class, sValue18);
                            int sValue19 = getIntPref(CreditKeys.creditCustom2Settings[i][j][1]);
                            creditSetting.custom2Items[i].items[j].size = CreditKeys.enumFromId(SizeType.class, sValue19);
                            int sValue20 = getIntPref(CreditKeys.creditCustom2Settings[i][j][2]);
                            creditSetting.custom2Items[i].items[j].color = CreditKeys.enumFromId(ColorType.class, sValue20);
                            int sValue21 = getIntPref(CreditKeys.creditCustom2Settings[i][j][3]);
                            creditSetting.custom2Items[i].items[j].place = CreditKeys.enumFromId(Placement.class, sValue21);
                        }
                    }
                }
            }
        }
        // Runs on every resume, after any reload from prefs and before the preview is drawn.
        creditSetting.swapPlacement(SetNumber.SETNUM_1);

        // The checked state is set before this activity registers as a listener, so setting the
        // initial state happens while it is not yet listening.
        switchBar.setChecked(creditEnabled);
        switchBar.addSwitchBarListener(this);
        switchBar.updateView();

        findViewById(R.id.layout_creditDetail).setVisibility(View.VISIBLE);

        // 種別設定
        View view = findViewById(R.id.setType);
        TextView textView = (TextView) view.findViewById(R.id.textView_title);
        textView.setText(R.string.IDS_UI_CP1_TYPE);
        textView = (TextView) view.findViewById(R.id.textView_state);
        textView.setText(creditSetting.activeType.labelId);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(getApplicationContext(), NkLCreditTypeActivity.class);
                intent.putExtra("credit_setting_on_intent", creditSetting);
                // Sends the current creditSetting as a Serializable extra. The result comes back
                // under requestCode to onActivityResult.
                startActivityForResult(intent, requestCode);
            }
        });

        ImageView previewImage = (ImageView)findViewById(R.id.imageView_preview);
        StampBitmapRenderer bmpRenderer = new StampBitmapRenderer();
        // The renderer is given the logo drawable of the active type's preview before it draws the
        // stamp for that type.
        bmpRenderer.initLogo(creditSetting.previewOf(creditSetting.activeType).drawableId, this);
        previewImage.setImageBitmap(bmpRenderer.getStampBitmap(creditSetting, creditSetting.activeType));

        // 期間設定
        view = findViewById(R.id.setTimeRange);
        textView = (TextView) view.findViewById(R.id.textView_title);
        textView.setText(R.string.IDS_UI_CP1_SELECT_TIME_RANGE);

        textView = (TextView) view.findViewById(R.id.textView_state);
        String stateString = "";
        int stateResId = 0;
        // Shows the timed flag loaded in postNfcTagEvent. The time range screen is started without
        // a result, so changes made there appear through the pref on the next resume.
        if(timedEnabled) {
            stateResId = R.string.IDS_COMMON_ON;
        } else {
            stateResId = R.string.IDS_COMMON_OFF;
        }

        stateString = getString(stateResId);
        textView.setText(stateString);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent =
                        new Intent(getApplicationContext(), NkLCreditTimeRangeActivity.class);
                startActivity(intent);
            }
        });

    }
}
