/*
 * Lets the user adjust one credit stamp type (info, comment, logo or date), shows a live preview,
 * and on apply saves the whole StampSettings to preferences before returning to
 * NkLCreditAddActivity. onCreate takes the settings from the intent or builds defaults. When a
 * saved flag is set, it overlays the active type's stored values. It then builds a position row
 * plus, for comment and logo only, a second row. Each row opens a dialog whose tag steers its
 * confirmation through onConfirm, which writes into the shared settings object and redraws the
 * preview; the same object is also passed on in every intent this screen starts.
 */
package com.belvelia.snapbridge.cmruact.ui.etc;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.sb360170.R;

/**
 * onConfirm tells confirmed dialogs apart only by the fragment tag they were shown with, so every
 * show() call below must use a tag that onConfirm checks.
 */
public class NkLCreditPresetSettingActivity extends BaseActivity implements TextInputDialog.TextInputListener, LogoSelectDialog.LogoSelectListener, SingleChoiceDialog.SingleChoiceListener{
    private ImageView previewImage;

    /**
     * Working copy of all credit settings; it is null until onCreate fills it, and every handler
     * reads or mutates this one object.
     */
    StampSettings settings = null;

    /**
     * Must equal the literal tag used when the position dialog is shown in onCreate, or onConfirm
     * will not recognise its result.
     */
    private final String placeDialogTag = "PLACE_DIALOG";

    // Re-renders the stamp preview image for the active credit type.
    private void postNfcTagEvent() {
        // A fresh renderer is set up with the active type's preview drawable before drawing, so
        // changes stored in settings just before the call appear in the new bitmap.
        StampBitmapRenderer bitmapRenderer = new StampBitmapRenderer();
        bitmapRenderer.initLogo(settings.previewOf(settings.activeType).drawableId, this);
        final Bitmap bitmap = bitmapRenderer.getStampBitmap(settings, settings.activeType);
        previewImage.setImageBitmap(bitmap);
    }

    @Override
    public final void onConfirm(android.support.v4.app.DialogFragment dia) {
        // A tag that matches no branch is ignored; each branch stores the choice in settings first
        // and only then redraws the preview.
        if (dia.getTag().equals(placeDialogTag)) {
            PositionSelectDialog selectDialog = (PositionSelectDialog) dia;
            // The dialog's selected index is mapped back to a Placement and stored only in the
            // active type's slot, leaving other types' places untouched; the row text then shows
            // that placement's label.
            Placement placement = (Placement) CreditKeys.enumFromId(Placement.class, selectDialog.getSelectedIndex());
            settings.places[settings.activeType.index] = placement;
            selectDialog.getTextView().setText(placement.labelId);
            postNfcTagEvent();
        } else if (dia.getTag().equals(ItemType.TYPE_LOGO.toString())) {
            LogoSelectDialog selectDialog = (LogoSelectDialog) dia;
            // The chosen logo index goes into settings.position, which apply later saves under the
            // logo key and converts to a result code.
            settings.position = selectDialog.selectedLogo;
            postNfcTagEvent();
        } else if (dia.getTag().equals(ParamType.PARAM_TEXT.toString())) {
            TextInputDialog textDialog = (TextInputDialog) dia;
            String text = textDialog.getText();
            // The entered text replaces the comment and is echoed into the row's state label.
            settings.comment = text;
            textDialog.getTextView().setText(text);
            postNfcTagEvent();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_preset_setting);

        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Settings passed by the calling screen take priority; without them, defaults are built
        // from resources.
        settings = (StampSettings) getIntent().getSerializableExtra("credit_setting_on_intent");
        if (settings == null) {
            settings = new StampSettings(getResources());
        }

        previewImage = (ImageView) findViewById(R.id.imageView_preview);

        // Stored values overlay only the active type's fields, and only after an apply has set the
        // saved flag; other types keep what came in the intent or the defaults.
        if (CreditKeys.toBoolean(getIntPref("key_credit_has_saved_setting"))) {
            int tmpIndex;
            String s;
            switch (settings.activeType) {
                case TYPE_INFO:
                    tmpIndex = getIntPref("key_credit_type_info_place");
                    settings.places[settings.activeType.index] = CreditKeys.enumFromId(Placement.class, tmpIndex);
                    break;
                case TYPE_COMMENT:
                    tmpIndex = getIntPref("key_credit_type_comment_place");
                    settings.places[settings.activeType.index] = CreditKeys.enumFromId(Placement.class, tmpIndex);
                    s = getStringPref("key_credit_type_comment_comment");
                    // Maps a missing stored comment to an empty string so the overlay does not put
                    // null into settings.comment.
                    settings.comment = s == null ? "" : s;
                    break;
                case TYPE_LOGO:
                    tmpIndex = getIntPref("key_credit_type_logo_place");
                    settings.places[settings.activeType.index] = CreditKeys.enumFromId(Placement.class, tmpIndex);
                    settings.position = getIntPref("key_credit_type_logo_logo");
                    break;
                case TYPE_DATE:
                    tmpIndex = getIntPref("key_credit_type_date_place");
                    settings.places[settings.activeType.index] = CreditKeys.enumFromId(Placement.class, tmpIndex);
                    break;
            }
        }

        // The listener reads the settings field when tapped, so the full preview screen gets the
        // current drawable id and settings rather than those present at creation.
        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View targetView) {
                final Intent intent = new Intent(getApplicationContext(), NkLCreditShowPreviewActivity.class);
                intent.putExtra("credit_preview_id_on_intent", settings.previewOf(settings.activeType).drawableId);
                intent.putExtra("credit_setting_on_intent", settings);
                NkLCreditPresetSettingActivity.this.startActivity(intent);
            }
        });

        int titleId;
        switch (settings.activeType) {
            case TYPE_INFO:
                titleId = R.string.IDS_UI_CP21_PHOTO_INFOMATION;
                setTitle(titleId);
                break;
            case TYPE_COMMENT:
                titleId = R.string.IDS_UI_CP21_COMMENT;
                setTitle(titleId);
                break;
            case TYPE_LOGO:
                titleId = R.string.IDS_UI_CP21_LOGO;
                setTitle(titleId);
                break;
            case TYPE_DATE:
                titleId = R.string.IDS_UI_CP21_WHEN_TAKEN;
                setTitle(titleId);
                break;
        }

        final View setting1 = (View) findViewById(R.id.setting1);
        ((TextView) setting1.findViewById(R.id.textView_title)).setText(R.string.IDS_UI_CP31_POSITION);
        final TextView view1 = (TextView) (setting1.findViewById(R.id.textView_state));
        // Shows the active type's current placement label; the position branch of onConfirm later
        // updates this same TextView through the dialog.
        view1.setText(settings.places[settings.activeType.index].labelId);
        final ItemType type = settings.activeType;
        setting1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final PositionSelectDialog selectDialog = new PositionSelectDialog();
                // Comment stamps get the one-position mode, and each other type gets the
                // four-position mode.
                int mode = PositionSelectDialog.PositionMode.MODE_FOUR;
                if (settings.activeType == ItemType.TYPE_COMMENT) {
                    mode = PositionSelectDialog.PositionMode.MODE_ONE;
                }
                // The current placement index preselects the dialog, and view1 is handed over so
                // onConfirm can rewrite the label.
                selectDialog.setupPosition(0, 0, settings.places[type.index].index, view1, mode);
                selectDialog.show(getSupportFragmentManager(), "PLACE_DIALOG");
            }
        });

        // Only comment and logo types get a second row, appended below a divider into
        // layout_setting2; info and date show the position row alone.
        if (settings.activeType == ItemType.TYPE_COMMENT) {
            final LinearLayout settingLayout2 = (LinearLayout) findViewById(R.id.layout_setting2);
            final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            // Index -1 appends to the end, so the divider lands directly before the item added
            // next.
            settingLayout2.addView(inflater.inflate(R.layout.layout_divider, settingLayout2, false), -1);
            final View setting2 = inflater.inflate(R.layout.layout_list_item_2, settingLayout2, false);
            ((TextView) setting2.findViewById(R.id.textView_title)).setText(getString(R.string.IDS_UI_CP37_INPUT_CONTENTS));
            final TextView view2 = (TextView) setting2.findViewById(R.id.textView_state);
            view2.setText(settings.comment);
            settingLayout2.addView(setting2, -1);
            setting2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final TextInputDialog textDialog = new TextInputDialog();
                    // Prefills the dialog with the current comment; the PARAM_TEXT tag sends the
                    // result to onConfirm's text branch.
                    textDialog.setInputState(0, view2, settings.comment);
                    textDialog.show(getSupportFragmentManager(), ParamType.PARAM_TEXT.toString());
                }
            });
        } else if (settings.activeType == ItemType.TYPE_LOGO) {
            final LinearLayout settingLayout2 = (LinearLayout) findViewById(R.id.layout_setting2);
            final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            settingLayout2.addView(inflater.inflate(R.layout.layout_divider, settingLayout2, false), -1);
            final View setting2 = inflater.inflate(R.layout.layout_list_item_2, settingLayout2, false);
            ((TextView) setting2.findViewById(R.id.textView_title)).setText(getString(R.string.IDS_UI_CP31_LOGO_IMG));
            final TextView view2 = (TextView) setting2.findViewById(R.id.textView_state);
            // The logo row shows no state text, so the chosen logo is seen only in the preview.
            view2.setText("");
            settingLayout2.addView(setting2, -1);
            setting2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final LogoSelectDialog selectDialog = new LogoSelectDialog();
                    // settings.position preselects the current logo; the tag is the TYPE_LOGO name
                    // that onConfirm matches.
                    selectDialog.setLogoState(0, 0, settings.position, view2);
                    selectDialog.show(getSupportFragmentManager(), ItemType.TYPE_LOGO.toString());
                }
            });
        }
        // Drawn last so the first preview reflects the intent settings plus any overlaid stored
        // values.
        postNfcTagEvent();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_credit_setting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        // Apply writes the places of all four basic types, not just the active one, so a later
        // onCreate for another type reads back a value written here.
        if (id == R.id.item_apply) {
            putIntPref("key_credit_type", settings.activeType.index);
            putIntPref("key_credit_type_info_place", settings.places[ItemType.TYPE_INFO.index].index);
            putIntPref("key_credit_type_comment_place", settings.places[ItemType.TYPE_COMMENT.index].index);
            putStringPref("key_credit_type_comment_comment", settings.comment);
            putIntPref("key_credit_type_logo_place", settings.places[ItemType.TYPE_LOGO.index].index);
            putIntPref("key_credit_type_logo_logo", settings.position);
            putIntPref("key_credit_type_date_place", settings.places[ItemType.TYPE_DATE.index].index);

            // Custom1 is saved as its preview source index, then, per set, the option slots and,
            // per stamp type, style, size, color and place.
            putIntPref("key_credit_custom1_src", settings.previews[ItemType.TYPE_CUSTOM1.index].index);
            // Options per set are enabled, type, comment text, logo place and logo index, at key
            // slots 0 to 4, as NkLCreditAddActivity reads them. SETNUM_NONE is skipped.
            for (int setIndex = 0; setIndex < SetNumber.getNoneIndex(); ++setIndex) {
                if (setIndex == SetNumber.SETNUM_NONE.index) {
                    continue;
                }
                putIntPref(CreditKeys.creditCustom1Options[setIndex][0], CreditKeys.toInt(settings.custom1Items[setIndex].enabled));
                putIntPref(CreditKeys.creditCustom1Options[setIndex][1], settings.custom1Items[setIndex].type.index);
                putStringPref(CreditKeys.creditCustom1Options[setIndex][2], settings.custom1Items[setIndex].items[StampType.STAMP_USER_COMMENT.index].text);
                putIntPref(CreditKeys.creditCustom1Options[setIndex][3], settings.custom1Items[setIndex].items[StampType.STAMP_USER_LOGO.index].place.index);
                putIntPref(CreditKeys.creditCustom1Options[setIndex][4], settings.custom1Items[setIndex].items[StampType.STAMP_USER_LOGO.index].index);

                for (int stampIndex = 0; stampIndex < StampType.getCount(); stampIndex++) {
                    // STAMP_COUNT is skipped, and the user logo's place and index already went
                    // into option slots 3 and 4, so only the other stamp types get the four
                    // per-stamp keys.
                    if (stampIndex == StampType.STAMP_COUNT.index || stampIndex == StampType.STAMP_USER_LOGO.index) {
                        continue;
                    }
                    putIntPref(CreditKeys.creditCustom1Settings[setIndex][stampIndex][0], settings.custom1Items[setIndex].items[stampIndex].style.index);
                    putIntPref(CreditKeys.creditCustom1Settings[setIndex][stampIndex][1], settings.custom1Items[setIndex].items[stampIndex].size.index);
                    putIntPref(CreditKeys.creditCustom1Settings[setIndex][stampIndex][2], settings.custom1Items[setIndex].items[stampIndex].color.index);
                    putIntPref(CreditKeys.creditCustom1Settings[setIndex][stampIndex][3], settings.custom1Items[setIndex].items[stampIndex].place.index);
                }
            }

            // Custom2 uses the same layout as custom1 with its own key tables.
            putIntPref("key_credit_custom2_src", settings.previews[ItemType.TYPE_CUSTOM2.index].index);
            for (int setIndex = 0; setIndex < SetNumber.getNoneIndex(); ++setIndex) {
                if (setIndex == SetNumber.SETNUM_NONE.index) {
                    continue;
                }
                putIntPref(CreditKeys.creditCustom2Options[setIndex][0], CreditKeys.toInt(settings.custom2Items[setIndex].enabled));
                putIntPref(CreditKeys.creditCustom2Options[setIndex][1], settings.custom2Items[setIndex].type.index);
                putStringPref(CreditKeys.creditCustom2Options[setIndex][2], settings.custom2Items[setIndex].items[StampType.STAMP_USER_COMMENT.index].text);
                putIntPref(CreditKeys.creditCustom2Options[setIndex][3], settings.custom2Items[setIndex].items[StampType.STAMP_USER_LOGO.index].place.index);
                putIntPref(CreditKeys.creditCustom2Options[setIndex][4], settings.custom2Items[setIndex].items[StampType.STAMP_USER_LOGO.index].index);

                for (int stampIndex = 0; stampIndex < StampType.getCount(); stampIndex++) {
                    if (stampIndex == StampType.STAMP_COUNT.index || stampIndex == StampType.STAMP_USER_LOGO.index) {
                        continue;
                    }
                    putIntPref(CreditKeys.creditCustom2Settings[setIndex][stampIndex][0], settings.custom2Items[setIndex].items[stampIndex].style.index);
                    putIntPref(CreditKeys.creditCustom2Settings[setIndex][stampIndex][1], settings.custom2Items[setIndex].items[stampIndex].size.index);
                    putIntPref(CreditKeys.creditCustom2Settings[setIndex][stampIndex][2], settings.custom2Items[setIndex].items[stampIndex].color.index);
                    putIntPref(CreditKeys.creditCustom2Settings[setIndex][stampIndex][3], settings.custom2Items[setIndex].items[stampIndex].place.index);
                }
            }

            // Written after the values it guards, because onCreate reads stored values only once
            // this flag is set.
            putIntPref("key_credit_has_saved_setting", 1);
            ItemType type = settings.activeType;

            // Module keys describe the applied stamp: the type's code, setting1 enabled and
            // setting2 disabled, and the placement's code rather than its index.
            putIntPref("modules_creditstamp_type", type.code);
            putIntPref("modules_creditstamp_setting1_enable", 1);
            putIntPref("modules_creditstamp_setting2_enable", 0);
            putIntPref("modules_creditstamp_setting1_position", settings.places[type.index].code);
            // Only the logo type stores a stamp type, converted from the logo index by
            // CreditKeys.toResultCode, and only the comment type stores the user comment.
            if (type == ItemType.TYPE_LOGO) {
                putIntPref("modules_creditstamp_setting1_stamp_type", CreditKeys.toResultCode(settings.position));
            } else if (type == ItemType.TYPE_COMMENT) {
                putStringPref("modules_creditstamp_setting1_user_comment", settings.comment);
            }

            final Intent intent = new Intent(this, NkLCreditAddActivity.class);
            intent.putExtra("credit_setting_on_intent", settings);
            // CLEAR_TOP removes any screens above an existing NkLCreditAddActivity in the task,
            // and finish() removes this screen as well; the updated settings travel in the extra.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the inherited showDisconnectDialog flag each time the screen resumes.
        showDisconnectDialog = false;
    }
}
