/*
 * Lets the user choose what one credit row shows and whether it is enabled. The launching intent's
 * setting extra selects the row: 1 edits the primary item, and any other value, including the
 * default 0, edits the secondary item. onCreate loads the credit stored under key 0, and the
 * switch changes the row's enabled flag in memory only. Tapping one of six option rows sets the
 * row's kind to that option's number, saves the whole credit under key 0 and closes the screen.
 * onResume puts the row's current enabled flag on the switch.
 */
package com.belvelia.snapbridge.cmruact.ui.credit;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.belvelia.snapbridge.cmruact.media.CreditDatabaseHelper;
import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.utils.PreferenceStore;
import com.belvelia.snapbridge.sb360170.R;

/** クレジット設定画面 */
public class CP4_1CreditCreditSettingActivity extends BaseActivity {

    Intent addNewCreditIntent    = null;
    Intent launchIntent            = null;
    private CreditDatabaseHelper dbHelper = null;
    private CreditPreview creditSet;
    PreferenceStore helper;
    /**
     * 1 selects the primary item; every other value selects the secondary item.
     */
    int settingType;

    /**
     * Kind numbers written into the chosen row: shootInfoLayout writes 1, licenseInfoLayout 2,
     * exifCommentLayout 3, shootDateLayout 4, commentLayout 5 and logoLayout 6.
     */
    private final int infoItemType = 1;
    private final int licenseItemType = 2;
    private final int exifCommentItemType = 3;
    private final int shootDateItemType = 4;
    private final int commentItemType = 5;
    private final int logoItemType = 6;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cp4_1_credit_credit_setting);

        addNewCreditIntent = new Intent(this, CP3_1CreditAddNewCreditActivity.class);
        launchIntent       = getIntent();
        // A launch without the extra reads 0 and therefore edits the secondary item.
        settingType = launchIntent.getIntExtra("setting", 0);
        helper = new PreferenceStore(this);
        dbHelper = new CreditDatabaseHelper(this);
        // A readable connection is enough for the load, and it is closed on both the success path
        // and the failure path.
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            // Key 0 is used both for this load and for every save on this screen. A failed load
            // closes the screen.
            creditSet = CreditDatabaseHelper.loadCredit(db, 0);
        } catch (final Exception e) {
            // 失敗時
            db.close();
            // Finishing inside onCreate skips onStart and onResume, so onResume never runs with
            // creditSet unset, and the return keeps the listeners below from being attached.
            finish();
            return;
        }
        db.close();

        final Switch addCreditSwitch = (Switch)findViewById(R.id.addCreditSwitch);

        // Changes the enabled flag in memory only; it reaches the database only when one of the
        // option rows is tapped, so leaving by back discards it.
        addCreditSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton btn, final boolean isChecked) {
                ((settingType == 1) ? creditSet.primaryItem : creditSet.secondaryItem).enabled = isChecked;
            }
        });

        final RelativeLayout shootInfoLayout = (RelativeLayout) findViewById(R.id.shootInfoLayout);
        // Every option row follows the same steps: set the kind, save the whole credit including
        // any switch change, close the connection and close the screen; a failed save is swallowed
        // and the screen still closes.
        shootInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ((settingType == 1) ? creditSet.primaryItem : creditSet.secondaryItem).kind = infoItemType;
                final SQLiteDatabase db = dbHelper.getWritableDatabase();
                try {
                    CreditDatabaseHelper.saveCredit(db, creditSet, 0);
                } catch (final Exception e) {
                    // 失敗時
                }
                db.close();
                finish();
            }
        });

        final RelativeLayout licenseInfoLayout = (RelativeLayout) findViewById(R.id.licenseInfoLayout);
        licenseInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ((settingType == 1) ? creditSet.primaryItem : creditSet.secondaryItem).kind = licenseItemType;
                final SQLiteDatabase db = dbHelper.getWritableDatabase();
                try {
                    CreditDatabaseHelper.saveCredit(db, creditSet, 0);
                } catch (final Exception e) {
                    // 失敗時
                }
                db.close();
                finish();
            }
        });

        final RelativeLayout exifCommentLayout = (RelativeLayout) findViewById(R.id.exifCommentLayout);
        exifCommentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ((settingType == 1) ? creditSet.primaryItem : creditSet.secondaryItem).kind = exifCommentItemType;
                final SQLiteDatabase db = dbHelper.getWritableDatabase();
                try {
                    CreditDatabaseHelper.saveCredit(db, creditSet, 0);
                } catch (final Exception e) {
                    // 失敗時
                }
                db.close();
                finish();
            }
        });

        final RelativeLayout shootDateLayout = (RelativeLayout) findViewById(R.id.shootDateLayout);
        shootDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ((settingType == 1) ? creditSet.primaryItem : creditSet.secondaryItem).kind = shootDateItemType;
                final SQLiteDatabase db = dbHelper.getWritableDatabase();
                try {
                    CreditDatabaseHelper.saveCredit(db, creditSet, 0);
                } catch (final Exception e) {
                    // 失敗時
                }
                db.close();
                finish();
            }
        });

        final RelativeLayout commentLayout = (RelativeLayout) findViewById(R.id.commentLayout);
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ((settingType == 1) ? creditSet.primaryItem : creditSet.secondaryItem).kind = commentItemType;
                final SQLiteDatabase db = dbHelper.getWritableDatabase();
                try {
                    CreditDatabaseHelper.saveCredit(db, creditSet, 0);
                } catch (final Exception e) {
                    // 失敗時
                }
                db.close();
                finish();
            }
        });

        final RelativeLayout logoLayout = (RelativeLayout) findViewById(R.id.logoLayout);
        logoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ((settingType == 1) ? creditSet.primaryItem : creditSet.secondaryItem).kind = logoItemType;
                final SQLiteDatabase db = dbHelper.getWritableDatabase();
                try {
                    CreditDatabaseHelper.saveCredit(db, creditSet, 0);
                } catch (final Exception e) {
                    // 失敗時
                }
                db.close();
                finish();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        final Switch addCreditSwitch = (Switch)findViewById(R.id.addCreditSwitch);
        // setChecked fires the listener only when the state actually changes, and the listener
        // then writes back the value just read, so syncing the switch leaves the credit unchanged.
        addCreditSwitch.setChecked(((settingType == 1) ? creditSet.primaryItem : creditSet.secondaryItem).enabled);
    }

}
