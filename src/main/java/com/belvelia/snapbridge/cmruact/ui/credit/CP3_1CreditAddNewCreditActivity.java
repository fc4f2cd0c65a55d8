/*
 * Lets the user edit a credit made of two items, a primary and a secondary, each with font, size,
 * colour, position, text or stamp, and a kind that decides which option rows are shown. onCreate
 * loads the credit record from CreditDatabaseHelper into creditSettings and wires one click
 * listener per option row. The shared field currentSetting tells the popup handlers and
 * postNfcTagEvent which row to act on: 1 means row 1, and any other value means row 2. Before
 * opening another credit screen, the record is saved to slot 0, and onRestart reloads slot 0. The
 * enter action copies the temporary slot number to the selected one and saves the record there.
 */
package com.belvelia.snapbridge.cmruact.ui.credit;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.media.CreditDatabaseHelper;
import com.belvelia.snapbridge.cmruact.ui.settings.PopupHelper;
import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.utils.PreferenceStore;
import com.belvelia.snapbridge.sb360170.R;

/**
 * Every handler below reads and writes the one creditSettings object, so a choice made in a popup
 * only reaches the database when a later click or the enter action saves it.
 */
public class CP3_1CreditAddNewCreditActivity extends BaseActivity {

    /**
     * A single dialog is reused for the font, size, colour and position popups. showPopup fills it
     * each time, and setPopupItemListener then looks up the item views inside it.
     */
    Dialog popupDialog = null;
    PopupHelper popupHelper = new PopupHelper();
    PreferenceStore settingsStore;
    /**
     * Holds the activity so the anonymous listeners can pass it to showPopup, because inside those
     * listeners "this" is the listener and not the activity.
     */
    Activity hostActivity = null;
    ImageView previewImage = null;
    /**
     * Sent as the "Preview" extra by the preview row's click listener. No shown code assigns it a
     * different value.
     */
    int previewImageId = R.id.previewImageA;

    /**
     * Selects the row that popup choices and postNfcTagEvent act on. Only settingNumber1 (1) picks
     * row 1. Both 2 and 0 fall into the row-2 branches.
     */
    int currentSetting = 0;

    RelativeLayout setTextLayout1 = null;
    RelativeLayout stampLayout1 = null;
    RelativeLayout userCommentLayout1 = null;

    RelativeLayout setTextLayout2 = null;
    RelativeLayout stampLayout2 = null;
    RelativeLayout userCommentLayout2 = null;

    /**
     * Rebuilt in onResume for each stamp image, so the stamp follows the item's position each time
     * the screen resumes.
     */
    FrameLayout.LayoutParams stampParams1 = null;
    FrameLayout.LayoutParams stampParams2 = null;

    /**
     * Combined Gravity flags: TOP|LEFT is 48|3 = 51, TOP|RIGHT is 48|5 = 53, CENTER is 17,
     * BOTTOM|LEFT is 80|3 = 83, and BOTTOM|RIGHT is 80|5 = 85. All five differ, so the exact-match
     * switches in onResume can tell them apart.
     */
    final int gravityLeftTop = Gravity.TOP | Gravity.LEFT;
    final int gravityRightTop = Gravity.TOP | Gravity.RIGHT;
    final int gravityCenter = Gravity.CENTER;
    final int gravityLeftBottom = Gravity.BOTTOM | Gravity.LEFT;
    final int gravityRightBottom = Gravity.BOTTOM | Gravity.RIGHT;

    /**
     * String resource ids are stored in an item as the item's value, so onResume can pass that
     * stored value straight to setText to show the label again. For example, choosing fontB stores
     * R.string.I_4642 in order, and the label later shows that same string.
     */
    final int fontNameA = R.string.I_4641;
    final int fontNameB = R.string.I_4642;
    final int fontNameC = R.string.I_4643;

    /**
     * Size choices follow the same scheme as fonts: the label's string id is the value written to
     * textSize.
     */
    final int sizeSmall = R.string.I_4647;
    final int sizeMiddle = R.string.I_4646;
    final int sizeLarge = R.string.I_4645;

    /**
     * Colour choices store the string id of their label in the item's color field. That value is a
     * resource id, not an ARGB colour.
     */
    final int colorRed = R.string.I_4651;
    final int colorBlue = R.string.I_4652;
    final int colorYellow = R.string.I_4653;
    final int colorBlack = R.string.I_4650;
    final int colorWhite = R.string.I_4649;

    final int stampLogoRes1 = R.drawable.stamp_logo_1;
    final int stampLogoRes2 = R.drawable.stamp_logo_2;
    final int stampLogoRes3 = R.drawable.stamp_logo_3;
    final int stampLogoRes4 = R.drawable.stamp_logo_4;

    /**
     * Row numbers written to currentSetting and sent as the "setting" extra to the setting screen.
     */
    final private int settingNumber1 = 1;
    final private int settingNumber2 = 2;

    final private int commentMaxLength = 16;

    /**
     * These private final ints get constant initialisers, which makes them compile-time constants.
     * That is what lets postNfcTagEvent use them as case labels when it switches on item.kind.
     */
    final private int modeValue1 = 1;
    final private int modeValue2 = 2;
    final private int modeValue3 = 3;
    final private int modeValue4 = 4;
    final private int modeValue5 = 5;
    final private int modeValue6 = 6;

    TextView fontNameLabel1 = null;
    TextView fontNameLabel2 = null;
    TextView sizeLabel1 = null;
    TextView sizeLabel2 = null;
    TextView colorLabel1 = null;
    TextView colorLabel2 = null;
    TextView positionLabel1 = null;
    TextView positionLabel2 = null;
    private EditText commentInput1 = null;
    private EditText commentInput2 = null;
    private TextView settingLabel1 = null;
    private TextView settingLabel2 = null;
    private TextView creditTextView1 = null;
    private TextView creditTextView2 = null;
    private ImageView stampImage1 = null;
    private ImageView stampImage2 = null;
    private String commentText1 = "";
    private String commentText2 = "";

    /**
     * Loaded in onCreate and onRestart. A failed load keeps whatever value the field held before.
     */
    CreditPreview creditSettings = null;

    private CreditDatabaseHelper dbHelper = null;

    /**
     * Mirrors every edit of the first comment box into primaryItem.text. The text then lives in
     * the record that the other handlers save.
     */
    private TextWatcher commentWatcher1 = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) { }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Reads the whole current text from the box, not the changed span, so the item always
            // holds the full string.
            commentText1 = commentInput1.getText().toString();
            creditSettings.primaryItem.text = commentText1;
        }
    };
    /**
     * Same as commentWatcher1, but for the second box and secondaryItem.
     */
    private TextWatcher commentWatcher2 = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) { }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            commentText2 = commentInput2.getText().toString();
            creditSettings.secondaryItem.text = commentText2;
        }
    };

    /**
     * Sets up views, loads the record, configures both rows by kind and wires the listeners.
     * onResume then fills the labels from creditSettings.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cp3_1_credit_add_new_credit);
        // These intents are final so the anonymous listeners can capture them. putExtra on the
        // shared settingIntent overwrites the "setting" key on each click, so the last row clicked
        // wins.
        final Intent intent = new Intent(this, CP3_2CreditChgCreditImgPreviewActivity.class);
        final Intent previewIntent = new Intent(this, CP3_5CreditCreditPreviewActivity.class);
        final Intent settingIntent = new Intent(this, CP4_1CreditCreditSettingActivity.class);
        final Intent stampIntent = new Intent(this, CreditStampLogoActivity.class);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.I_4636);
        // requestWindowFeature must run before the dialog gets any content, so it is done here,
        // once, before any popup is shown.
        popupDialog = new Dialog(this);
        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        hostActivity = this;
        // Supplies the temporary and the selected slot numbers used when loading here and when
        // committing in the enter action.
        settingsStore = new PreferenceStore(this);

        // set layout
        setTextLayout1 = (RelativeLayout) findViewById(R.id.setTextSetting1);
        setTextLayout2 = (RelativeLayout) findViewById(R.id.setTextSetting2);
        stampLayout1 = (RelativeLayout) findViewById(R.id.stampLayout);
        stampLayout2 = (RelativeLayout) findViewById(R.id.stampLayout2);
        userCommentLayout1 = (RelativeLayout) findViewById(R.id.userCommentLayout1);
        userCommentLayout2 = (RelativeLayout) findViewById(R.id.userCommentLayout2);

        // setup layout
        fontNameLabel1 = (TextView) findViewById(R.id.selectFont);
        fontNameLabel2 = (TextView) findViewById(R.id.selectFont2);
        sizeLabel1     = (TextView) findViewById(R.id.selectSize);
        sizeLabel2     = (TextView) findViewById(R.id.selectSize2);
        colorLabel1    = (TextView) findViewById(R.id.selectColor);
        colorLabel2    = (TextView) findViewById(R.id.selectColor2);
        positionLabel1 = (TextView) findViewById(R.id.selectPosition1);
        positionLabel2 = (TextView) findViewById(R.id.selectPosition2);

        commentInput1 = (EditText) findViewById(R.id.inputUserComment1);
        commentInput2 = (EditText) findViewById(R.id.inputUserComment2);

        // The watchers are attached before onResume calls setText on these boxes. That setText
        // fires them and writes the same text back into the items, which leaves the items
        // unchanged.
        commentInput1.addTextChangedListener(commentWatcher1);
        commentInput2.addTextChangedListener(commentWatcher2);

        // UI setup
        settingLabel1 = (TextView) findViewById(R.id.selectSetting1);
        settingLabel2 = (TextView) findViewById(R.id.selectSetting2);
        creditTextView1 = (TextView) findViewById(R.id.creditText1);
        creditTextView2 = (TextView) findViewById(R.id.creditText2);
        stampImage1 = (ImageView) findViewById(R.id.creditStamp1);
        stampImage2 = (ImageView) findViewById(R.id.creditStamp2);
        previewImage = (ImageView) findViewById(R.id.previewImage);

        dbHelper = new CreditDatabaseHelper(this);
        // Each load and save in this class opens its own connection and closes it right
        // afterwards. No database handle is kept between calls.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            // This loads the record for the temporarily selected slot. A new slot (CP2_1's add
            // tile) has none yet and starts from slot 0, the copy this screen edits.
            creditSettings = CreditDatabaseHelper.loadCredit(db, settingsStore.getCreditTempSelectNum());
        } catch (Exception e) {
            // The fallback load of slot 0 runs only when the first load throws. If it also throws,
            // the error is ignored and creditSettings keeps its earlier value.
            try {
                creditSettings = CreditDatabaseHelper.loadCredit(db, 0);
            } catch (Exception e2) {
            }
        }
        db.close();
        // This runs after all views are found, because postNfcTagEvent changes their visibility.
        // Row 1 is configured first, then currentSetting goes back to 0 for row 2.
        currentSetting = settingNumber1;
        postNfcTagEvent();
        currentSetting = 0;
        postNfcTagEvent();

        // setListeners
        final RelativeLayout creditPreviewLayout = (RelativeLayout) findViewById(R.id.creditPreview);
        // Opens the preview screen and passes previewImageId as the "Preview" extra. No save
        // happens first.
        creditPreviewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewIntent.putExtra("Preview", previewImageId);
                startActivity(previewIntent);
            }
        });

        RelativeLayout changePreviewLayout = (RelativeLayout) findViewById(R.id.changePreviewLayout);
        changePreviewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the in-memory record to slot 0 before leaving. When the user comes back,
                // onRestart reloads slot 0, so the edits made here and any changes the next screen
                // stores in slot 0 are both picked up. A failed save is ignored and navigation
                // still happens.
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                try {
                    CreditDatabaseHelper.saveCredit(db, creditSettings, 0);
                } catch (Exception e) {
                }
                db.close();
                startActivity(intent);
            }
        });

        RelativeLayout setting1Layout = (RelativeLayout) findViewById(R.id.setting1Layout);
        setting1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks row 1 as the one being edited and tells the setting screen which row it
                // is. The record is then saved to slot 0 for the same reason as the preview-change
                // row.
                settingIntent.putExtra("setting", settingNumber1);
                currentSetting = settingNumber1;
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                try {
                    CreditDatabaseHelper.saveCredit(db, creditSettings, 0);
                } catch (Exception e) {
                }
                db.close();
                startActivity(settingIntent);
            }
        });

        RelativeLayout fontLayout1 = (RelativeLayout) findViewById(R.id.fontLayout);
        fontLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show menu
                currentSetting = settingNumber1;
                // The popup items only exist after showPopup has put the layout into the dialog,
                // so the listeners must be attached after this call. Each id passed must be
                // present in that layout.
                PopupHelper.showPopup(popupDialog, R.layout.select_font_popup, R.id.selectFontPopup, hostActivity);
                setPopupItemListener(R.id.fontA);
                setPopupItemListener(R.id.fontB);
                setPopupItemListener(R.id.fontC);
            }
        });

        RelativeLayout sizeLayout1 = (RelativeLayout) findViewById(R.id.sizeLayout);
        sizeLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentSetting = settingNumber1;
                // Same popup pattern as the font row, with size items, for row 1.
                PopupHelper.showPopup(popupDialog, R.layout.select_size_popup, R.id.selectSizePopup, hostActivity);
                setPopupItemListener(R.id.small);
                setPopupItemListener(R.id.middle);
                setPopupItemListener(R.id.large);
            }
        });

        RelativeLayout colorLayout1 = (RelativeLayout) findViewById(R.id.colorLayout);
        colorLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentSetting = settingNumber1;
                // Colour popup for row 1. Each of the five item ids gets a listener that writes to
                // primaryItem because currentSetting is 1.
                PopupHelper.showPopup(popupDialog, R.layout.select_color_popup, R.id.selectColorPopup, hostActivity);
                setPopupItemListener(R.id.white);
                setPopupItemListener(R.id.blue);
                setPopupItemListener(R.id.yellow);
                setPopupItemListener(R.id.red);
                setPopupItemListener(R.id.black);
            }
        });

        // R.id.stampLayout is the same view held in stampLayout1, so the layout that
        // postNfcTagEvent shows for a stamp-kind item is also the button that opens the stamp
        // picker.
        RelativeLayout stampSettingLayout1 = (RelativeLayout) findViewById(R.id.stampLayout);
        stampSettingLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the row to 1 before saving to slot 0 and opening the stamp screen, so
                // currentSetting is already correct when the screen returns.
                currentSetting = settingNumber1;
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                try {
                    CreditDatabaseHelper.saveCredit(db, creditSettings, 0);
                } catch (Exception e) {
                }
                db.close();
                startActivity(stampIntent);
            }
        });

        RelativeLayout position1Layout = (RelativeLayout) findViewById(R.id.position1Layout);
        position1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentSetting = settingNumber1;
                // Position popup for row 1. Each item stores one of the five gravity constants in
                // primaryItem.position.
                PopupHelper.showPopup(popupDialog, R.layout.select_position_popup, R.id.selectPositionPopup, hostActivity);
                setPopupItemListener(R.id.leftTop);
                setPopupItemListener(R.id.leftBottom);
                setPopupItemListener(R.id.center);
                setPopupItemListener(R.id.rightTop);
                setPopupItemListener(R.id.rightBottom);
            }
        });

        RelativeLayout setting2Layout = (RelativeLayout) findViewById(R.id.setting2Layout);
        setting2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the row-1 setting button, but sends 2 and sets currentSetting to 2
                // before saving to slot 0.
                settingIntent.putExtra("setting", settingNumber2);
                currentSetting = settingNumber2;
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                try {
                    CreditDatabaseHelper.saveCredit(db, creditSettings, 0);
                } catch (Exception e) {
                }
                db.close();
                startActivity(settingIntent);
            }
        });

        RelativeLayout fontLayout2 = (RelativeLayout) findViewById(R.id.fontLayout2);
        fontLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row-2 font popup. It differs from row 1 only in currentSetting, which steers
                // setPopupItemListener into its else branch.
                currentSetting = settingNumber2;
                PopupHelper.showPopup(popupDialog, R.layout.select_font_popup, R.id.selectFontPopup, hostActivity);
                setPopupItemListener(R.id.fontA);
                setPopupItemListener(R.id.fontB);
                setPopupItemListener(R.id.fontC);
            }
        });

        RelativeLayout sizeLayout2 = (RelativeLayout) findViewById(R.id.sizeLayout2);
        sizeLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row-2 size popup, handled by the else branch of setPopupItemListener.
                currentSetting = settingNumber2;
                PopupHelper.showPopup(popupDialog, R.layout.select_size_popup, R.id.selectSizePopup, hostActivity);
                setPopupItemListener(R.id.small);
                setPopupItemListener(R.id.middle);
                setPopupItemListener(R.id.large);
            }
        });

        RelativeLayout colorLayout2 = (RelativeLayout) findViewById(R.id.colorLayout2);
        colorLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row-2 colour popup, which writes to secondaryItem.
                currentSetting = settingNumber2;
                PopupHelper.showPopup(popupDialog, R.layout.select_color_popup, R.id.selectColorPopup, hostActivity);
                setPopupItemListener(R.id.white);
                setPopupItemListener(R.id.blue);
                setPopupItemListener(R.id.yellow);
                setPopupItemListener(R.id.red);
                setPopupItemListener(R.id.black);
            }
        });

        RelativeLayout stampSettingLayout2 = (RelativeLayout) findViewById(R.id.stampLayout2);
        stampSettingLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row-2 stamp button. It saves to slot 0 and opens the same stamp screen as row 1,
                // with currentSetting set to 2.
                currentSetting = settingNumber2;
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                try {
                    CreditDatabaseHelper.saveCredit(db, creditSettings, 0);
                } catch (Exception e) {
                }
                db.close();
                startActivity(stampIntent);
            }
        });

        RelativeLayout position2Layout = (RelativeLayout) findViewById(R.id.position2Layout);
        position2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentSetting = settingNumber2;
                // Row-2 position popup, which stores gravity values in secondaryItem.position.
                PopupHelper.showPopup(popupDialog, R.layout.select_position_popup, R.id.selectPositionPopup, hostActivity);
                setPopupItemListener(R.id.leftTop);
                setPopupItemListener(R.id.leftBottom);
                setPopupItemListener(R.id.center);
                setPopupItemListener(R.id.rightTop);
                setPopupItemListener(R.id.rightBottom);
            }
        });
    }

    /**
     * Lets the popup item with the given id update the label and the credit item
     * of the setting being edited, then closes the popup.
     */
    private void setPopupItemListener(final int itemId) {
        // itemId is captured by the listener, and currentSetting is read only when the item is
        // clicked, not when the listener is attached. A click therefore applies to whichever row
        // set currentSetting last.
        popupDialog.findViewById(itemId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click updates only the on-screen label and the in-memory item. creditTextView
                // and the stamp image are not re-laid out until the next onResume.
                if (currentSetting == settingNumber1) {
                    switch(itemId) {
                        case R.id.fontA:
                            fontNameLabel1.setText(R.string.I_4641);
                            creditSettings.primaryItem.order = fontNameA;
                            break;
                        case R.id.fontB:
                            fontNameLabel1.setText(R.string.I_4642);
                            creditSettings.primaryItem.order = fontNameB;
                            break;
                        case R.id.fontC:
                            fontNameLabel1.setText(R.string.I_4643);
                            creditSettings.primaryItem.order = fontNameC;
                            break;
                        case R.id.small:
                            sizeLabel1.setText(R.string.I_4647);
                            creditSettings.primaryItem.textSize = sizeSmall;
                            break;
                        case R.id.middle:
                            sizeLabel1.setText(R.string.I_4646);
                            creditSettings.primaryItem.textSize = sizeMiddle;
                            break;
                        case R.id.large:
                            sizeLabel1.setText(R.string.I_4645);
                            creditSettings.primaryItem.textSize = sizeLarge;
                            break;
                        case R.id.yellow:
                            colorLabel1.setText(R.string.I_4653);
                            creditSettings.primaryItem.color = colorYellow;
                            break;
                        case R.id.blue:
                            colorLabel1.setText(R.string.I_4652);
                            creditSettings.primaryItem.color = colorBlue;
                            break;
                        case R.id.red:
                            colorLabel1.setText(R.string.I_4651);
                            creditSettings.primaryItem.color = colorRed;
                            break;
                        case R.id.black:
                            colorLabel1.setText(R.string.I_4650);
                            creditSettings.primaryItem.color = colorBlack;
                            break;
                        case R.id.white:
                            colorLabel1.setText(R.string.I_4649);
                            creditSettings.primaryItem.color = colorWhite;
                            break;
                        case R.id.leftTop:
                            // The position labels use the same string ids as the position switches
                            // in onResume, so the label matches whether it comes from this click
                            // or from a reload.
                            positionLabel1.setText(R.string.I_4656);
                            creditSettings.primaryItem.position = gravityLeftTop;
                            break;
                        case R.id.rightTop:
                            positionLabel1.setText(R.string.I_4655);
                            creditSettings.primaryItem.position = gravityRightTop;
                            break;
                        case R.id.center:
                            positionLabel1.setText(R.string.I_4657);
                            creditSettings.primaryItem.position = gravityCenter;
                            break;
                        case R.id.leftBottom:
                            positionLabel1.setText(R.string.I_4659);
                            creditSettings.primaryItem.position = gravityLeftBottom;
                            break;
                        case R.id.rightBottom:
                            positionLabel1.setText(R.string.I_4658);
                            creditSettings.primaryItem.position = gravityRightBottom;
                            break;
                    }
                } else {
                    // Handles every value of currentSetting other than 1, including 0, and writes
                    // to secondaryItem and the row-2 labels.
                    switch(itemId) {
                        case R.id.fontA:
                            fontNameLabel2.setText(R.string.I_4641);
                            creditSettings.secondaryItem.order = fontNameA;
                            break;
                        case R.id.fontB:
                            fontNameLabel2.setText(R.string.I_4642);
                            creditSettings.secondaryItem.order = fontNameB;
                            break;
                        case R.id.fontC:
                            fontNameLabel2.setText(R.string.I_4643);
                            creditSettings.secondaryItem.order = fontNameC;
                            break;
                        case R.id.small:
                            sizeLabel2.setText(R.string.I_4647);
                            creditSettings.secondaryItem.textSize = sizeSmall;
                            break;
                        case R.id.middle:
                            sizeLabel2.setText(R.string.I_4646);
                            creditSettings.secondaryItem.textSize = sizeMiddle;
                            break;
                        case R.id.large:
                            sizeLabel2.setText(R.string.I_4645);
                            creditSettings.secondaryItem.textSize = sizeLarge;
                            break;
                        case R.id.yellow:
                            colorLabel2.setText(R.string.I_4653);
                            creditSettings.secondaryItem.color = colorYellow;
                            break;
                        case R.id.blue:
                            colorLabel2.setText(R.string.I_4652);
                            creditSettings.secondaryItem.color = colorBlue;
                            break;
                        case R.id.red:
                            colorLabel2.setText(R.string.I_4651);
                            creditSettings.secondaryItem.color = colorRed;
                            break;
                        case R.id.black:
                            colorLabel2.setText(R.string.I_4650);
                            creditSettings.secondaryItem.color = colorBlack;
                            break;
                        case R.id.white:
                            colorLabel2.setText(R.string.I_4649);
                            creditSettings.secondaryItem.color = colorWhite;
                            break;
                        case R.id.leftTop:
                            positionLabel2.setText(R.string.I_4656);
                            creditSettings.secondaryItem.position = gravityLeftTop;
                            break;
                        case R.id.rightTop:
                            positionLabel2.setText(R.string.I_4655);
                            creditSettings.secondaryItem.position = gravityRightTop;
                            break;
                        case R.id.center:
                            positionLabel2.setText(R.string.I_4657);
                            creditSettings.secondaryItem.position = gravityCenter;
                            break;
                        case R.id.leftBottom:
                            positionLabel2.setText(R.string.I_4659);
                            creditSettings.secondaryItem.position = gravityLeftBottom;
                            break;
                        case R.id.rightBottom:
                            positionLabel2.setText(R.string.I_4658);
                            creditSettings.secondaryItem.position = gravityRightBottom;
                            break;
                    }
                }
                // The dialog closes after every handled click. An id that matches no case still
                // closes it, without changing anything.
                popupDialog.cancel();
            }
        });
    }

    /**
     * Shows the layouts and the setting label that fit the kind
     * of the credit item being edited.
     */
    private void postNfcTagEvent() {
        // The item is chosen by currentSetting: 1 gives primaryItem, and any other value gives
        // secondaryItem.
        CreditItem item = null;
        if (currentSetting == 1) {
            item = creditSettings.primaryItem;
        } else {
            item = creditSettings.secondaryItem;
        }

        // Kinds 1 to 4 show only the text-setting layout and differ only in the label. Kind 5 also
        // shows the comment box. Kind 6 shows only the stamp layout.
        switch (item.kind) {
            case modeValue1: {
                if (currentSetting == 1) {
                    setTextLayout1.setVisibility(View.VISIBLE);
                    userCommentLayout1.setVisibility(View.GONE);
                    stampLayout1.setVisibility(View.GONE);
                    settingLabel1.setText(R.string.I_4632);
                } else {
                    setTextLayout2.setVisibility(View.VISIBLE);
                    userCommentLayout2.setVisibility(View.GONE);
                    stampLayout2.setVisibility(View.GONE);
                    settingLabel2.setText(R.string.I_4632);
                }
                break;
            }
            case modeValue2: {
                if (currentSetting == 1) {
                    setTextLayout1.setVisibility(View.VISIBLE);
                    userCommentLayout1.setVisibility(View.GONE);
                    stampLayout1.setVisibility(View.GONE);
                    settingLabel1.setText(R.string.licenseInfo);
                } else {
                    setTextLayout2.setVisibility(View.VISIBLE);
                    userCommentLayout2.setVisibility(View.GONE);
                    stampLayout2.setVisibility(View.GONE);
                    settingLabel2.setText(R.string.licenseInfo);
                }
                break;
            }
            case modeValue3: {
                if (currentSetting == 1) {
                    setTextLayout1.setVisibility(View.VISIBLE);
                    userCommentLayout1.setVisibility(View.GONE);
                    stampLayout1.setVisibility(View.GONE);
                    settingLabel1.setText(R.string.exifComment);
                } else {
                    setTextLayout2.setVisibility(View.VISIBLE);
                    userCommentLayout2.setVisibility(View.GONE);
                    stampLayout2.setVisibility(View.GONE);
                    settingLabel2.setText(R.string.exifComment);
                }
                break;
            }
            case modeValue4: {
                if (currentSetting == 1) {
                    setTextLayout1.setVisibility(View.VISIBLE);
                    userCommentLayout1.setVisibility(View.GONE);
                    stampLayout1.setVisibility(View.GONE);
                    settingLabel1.setText(R.string.I_4635);
                } else {
                    setTextLayout2.setVisibility(View.VISIBLE);
                    userCommentLayout2.setVisibility(View.GONE);
                    stampLayout2.setVisibility(View.GONE);
                    settingLabel2.setText(R.string.I_4635);
                }
                break;
            }
            // Kind 5 is the only case that shows the comment input, so the text watchers only see
            // user typing for items of this kind.
            case modeValue5: {
                if (currentSetting == 1) {
                    setTextLayout1.setVisibility(View.VISIBLE);
                    userCommentLayout1.setVisibility(View.VISIBLE);
                    stampLayout1.setVisibility(View.GONE);
                    settingLabel1.setText(R.string.I_4633);
                } else {
                    setTextLayout2.setVisibility(View.VISIBLE);
                    userCommentLayout2.setVisibility(View.VISIBLE);
                    stampLayout2.setVisibility(View.GONE);
                    settingLabel2.setText(R.string.I_4633);
                }
                break;
            }
            case modeValue6: {
                if (currentSetting == 1) {
                    setTextLayout1.setVisibility(View.GONE);
                    userCommentLayout1.setVisibility(View.GONE);
                    stampLayout1.setVisibility(View.VISIBLE);
                    settingLabel1.setText(R.string.I_4634);
                } else {
                    setTextLayout2.setVisibility(View.GONE);
                    userCommentLayout2.setVisibility(View.GONE);
                    stampLayout2.setVisibility(View.VISIBLE);
                    settingLabel2.setText(R.string.I_4634);
                }
                break;
            }
            // A kind outside 1 to 6 resets both rows together, whatever currentSetting is. Row 1
            // becomes a text row and row 2 becomes a stamp row.
            default: {
                setTextLayout1.setVisibility(View.VISIBLE);
                userCommentLayout1.setVisibility(View.GONE);
                stampLayout1.setVisibility(View.GONE);
                settingLabel1.setText(R.string.I_4632);

                setTextLayout2.setVisibility(View.GONE);
                userCommentLayout2.setVisibility(View.GONE);
                stampLayout2.setVisibility(View.VISIBLE);
                settingLabel2.setText(R.string.I_4634);
                break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the action-bar menu whose action_enter item triggers the commit in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.cp3_6_credit_actionber, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int menuId = item.getItemId();
        switch (menuId) {
            // The home/up button closes the screen without saving to the selected slot.
            case android.R.id.home:
                finish();
                break;
            case R.id.action_enter:
                Integer.toString(settingsStore.getCreditSelectNum());
                // commit the temporarily selected slot as the selected one
                settingsStore.setCreditSelectNum(settingsStore.getCreditTempSelectNum());
                // and store it in DB
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                try {
                    // Saves the record under the slot number just committed, so the temporary
                    // selection and the stored data end up at the same slot. A failed save is
                    // ignored and the screen still finishes.
                    CreditDatabaseHelper.saveCredit(db, creditSettings, settingsStore.getCreditSelectNum());
                } catch (Exception e) {
                }
                db.close();
                finish();
                break;
        }
        // Both handled cases, and any other menu item, also pass through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRestart() {
        // onRestart runs before onStart and onResume when returning from a stopped state, so the
        // record reloaded here is what onResume then shows.
        super.onRestart();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            // Reloads slot 0, the slot every navigation handler saved to before leaving. If the
            // load throws, the previous record stays in use.
            creditSettings = CreditDatabaseHelper.loadCredit(db, 0);
        } catch (Exception e) {
        }
        db.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every label and view below is refreshed from creditSettings, so changes loaded in
        // onRestart or made before leaving show up here.
        previewImage.setImageResource(creditSettings.imageRes);

        // These fields hold string resource ids, stored by setPopupItemListener or loaded from the
        // database, so setText(int) shows the matching label.
        fontNameLabel1.setText(creditSettings.primaryItem.order);
        sizeLabel1.setText(creditSettings.primaryItem.textSize);
        colorLabel1.setText(creditSettings.primaryItem.color);
        // This setText fires commentWatcher1, which copies the same text back into
        // primaryItem.text.
        commentInput1.setText(creditSettings.primaryItem.text);

        fontNameLabel2.setText(creditSettings.secondaryItem.order);
        sizeLabel2.setText(creditSettings.secondaryItem.textSize);
        colorLabel2.setText(creditSettings.secondaryItem.color);
        commentInput2.setText(creditSettings.secondaryItem.text);

        creditTextView1.setText(creditSettings.primaryItem.text);
        // The item's gravity value places the credit text inside its view. For example, 85
        // (BOTTOM|RIGHT) puts it in the lower-right corner.
        creditTextView1.setGravity(creditSettings.primaryItem.position);
        creditTextView2.setText(creditSettings.secondaryItem.text);
        creditTextView2.setGravity(creditSettings.secondaryItem.position);

        // The item's padding field is passed as the drawable resource for the stamp image.
        stampImage1.setImageResource(creditSettings.primaryItem.padding);
        // A fresh 144 by 48 pixel FrameLayout.LayoutParams is built so its gravity can carry the
        // item's position. The stamp then sits at the same gravity point as the credit text.
        stampParams1 = new FrameLayout.LayoutParams(144, 48);
        stampParams1.gravity = creditSettings.primaryItem.position;
        stampImage1.setLayoutParams(stampParams1);

        stampImage2.setImageResource(creditSettings.secondaryItem.padding);
        stampParams2 = new FrameLayout.LayoutParams(144, 48);
        stampParams2.gravity = creditSettings.secondaryItem.position;
        stampImage2.setLayoutParams(stampParams2);

        // Matches the stored position exactly against the five combined gravity values. Any other
        // value leaves positionLabel1 as it was.
        switch (creditSettings.primaryItem.position) {
            case Gravity.LEFT | Gravity.TOP:
                positionLabel1.setText(R.string.I_4656);
                break;
            case Gravity.RIGHT | Gravity.TOP:
                positionLabel1.setText(R.string.I_4655);
                break;
            case Gravity.CENTER:
                positionLabel1.setText(R.string.I_4657);
                break;
            case Gravity.LEFT | Gravity.BOTTOM:
                positionLabel1.setText(R.string.I_4659);
                break;
            case Gravity.RIGHT | Gravity.BOTTOM:
                positionLabel1.setText(R.string.I_4658);
                break;
        }

        // Same lookup for row 2. An unmatched value leaves positionLabel2 unchanged.
        switch (creditSettings.secondaryItem.position) {
            case Gravity.LEFT | Gravity.TOP:
                positionLabel2.setText(R.string.I_4656);
                break;
            case Gravity.RIGHT | Gravity.TOP:
                positionLabel2.setText(R.string.I_4655);
                break;
            case Gravity.CENTER:
                positionLabel2.setText(R.string.I_4657);
                break;
            case Gravity.LEFT | Gravity.BOTTOM:
                positionLabel2.setText(R.string.I_4659);
                break;
            case Gravity.RIGHT | Gravity.BOTTOM:
                positionLabel2.setText(R.string.I_4658);
                break;
        }

        // This replaces the image set from creditSettings.imageRes at the start of onResume, so
        // the preview ends up showing ic_polymer.
        previewImage.setImageResource(R.drawable.ic_polymer);
        // Runs with whatever currentSetting holds at this point, so only the row last edited is
        // reconfigured. Both rows are reset only when that item's kind is outside 1 to 6.
        postNfcTagEvent();
    }
}
