/*
 * Edits where the credit text of record 1 is placed, and saves it. onCreate loads that record,
 * seeds selectedGravity from its first item and lets the position row open a popup whose five
 * buttons are bound to GravityClickListener, which updates the labels and selectedGravity.
 * onResume draws the stored text and position. The enter action rebuilds the record from
 * recordType, the photo-info preview image, the label text and selectedGravity, saves it, marks it
 * as selected in preferences and returns to CP1CreditAddCreditActivity.
 */
package com.belvelia.snapbridge.cmruact.ui.credit;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.media.CreditDatabaseHelper;
import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.ui.settings.PopupHelper;
import com.belvelia.snapbridge.cmruact.utils.PreferenceStore;
import com.belvelia.snapbridge.sb360170.R;

public class CP3_6CreditSetCreditRecInfoActivity extends BaseActivity {

    /**
     * One dialog is reused for every popup opening; GravityClickListener cancels it after a pick.
     */
    Dialog dialog = null;
    PopupHelper popupHelper = new PopupHelper();
    Activity activity = null;
    TextView creditText = null;
    TextView positionText = null;
    /**
     * Gravity combinations matching the five popup buttons; gravityRightBottom is also the
     * fallback value for selectedGravity.
     */
    final int gravityLeftTop = Gravity.LEFT | Gravity.TOP;
    final int gravityRightTop = Gravity.RIGHT | Gravity.TOP;
    final int gravityCenter = Gravity.CENTER;
    final int gravityLeftBottom = Gravity.LEFT | Gravity.BOTTOM;
    final int gravityRightBottom = Gravity.RIGHT | Gravity.BOTTOM;
    /**
     * Text written into the saved item; it is set in onCreate, so enter replaces whatever text the
     * stored record had.
     */
    String photoInfoLabel;
    /** The credit entry this screen edits, and the kind of its text (CP3_7 and CP3_8 edit 2 and 3). */
    int recordType = 1;
    /**
     * Preview drawable written on enter, whatever imageRes the loaded record held.
     */
    int previewRes = R.drawable.credit_preview_photoinfo;
    PreferenceStore settings;
    CreditDatabaseHelper dbHelper;
    CreditPreview creditInfo;

    /**
     * The stored record's position (right-bottom if it cannot be read) until a popup button sets
     * another value, so confirming without picking keeps the stored position.
     */
    int selectedGravity = this.gravityRightBottom;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cp3_6_credit_set_credit_rec_info);

        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.I_4636);

        this.dialog = new Dialog(this);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.activity = this;
        this.settings = new PreferenceStore(this);
        this.positionText = (TextView)findViewById(R.id.photoInfoPosition);

        this.creditText = (TextView)findViewById(R.id.creditTxt);

        this.dbHelper = new CreditDatabaseHelper(this);
        // The load happens before the listener is set and before onResume, which relies on
        // creditInfo to fill the labels.
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        try {
            this.creditInfo = CreditDatabaseHelper.loadCredit(db, recordType);
            this.selectedGravity = this.creditInfo.primaryItem.position;
        } catch (Exception e) {
        }
        db.close();

        this.photoInfoLabel = "Photo info";

        ((RelativeLayout)findViewById(R.id.positionLayout)).setOnClickListener(new View.OnClickListener() {

            /* (非 Javadoc)
             * @see android.view.View.OnClickListener#onClick(android.view.View)
             */
            @Override
            public void onClick(View v) {
                // Listeners are bound after showPopup on each opening, so the buttons are looked
                // up in the dialog's current content; each listener is given its button id, not
                // the view it is attached to.
                PopupHelper.showPopup(CP3_6CreditSetCreditRecInfoActivity.this.dialog, R.layout.select_position_popup, R.id.selectPositionPopup, CP3_6CreditSetCreditRecInfoActivity.this.activity);
                CP3_6CreditSetCreditRecInfoActivity.this.dialog.findViewById(R.id.leftTop).setOnClickListener(new GravityClickListener(CP3_6CreditSetCreditRecInfoActivity.this, R.id.leftTop));
                CP3_6CreditSetCreditRecInfoActivity.this.dialog.findViewById(R.id.leftBottom).setOnClickListener(new GravityClickListener(CP3_6CreditSetCreditRecInfoActivity.this, R.id.leftBottom));
                CP3_6CreditSetCreditRecInfoActivity.this.dialog.findViewById(R.id.rightTop).setOnClickListener(new GravityClickListener(CP3_6CreditSetCreditRecInfoActivity.this, R.id.rightTop));
                CP3_6CreditSetCreditRecInfoActivity.this.dialog.findViewById(R.id.rightBottom).setOnClickListener(new GravityClickListener(CP3_6CreditSetCreditRecInfoActivity.this, R.id.rightBottom));
                CP3_6CreditSetCreditRecInfoActivity.this.dialog.findViewById(R.id.center).setOnClickListener(new GravityClickListener(CP3_6CreditSetCreditRecInfoActivity.this, R.id.center));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cp3_6_credit_actionber, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.action_enter:
            Intent intent = new Intent(this, CP1CreditAddCreditActivity.class);
            // Example: with a stored position of left-top and no pick, the saved record has type
            // 1, the photo-info preview, the text "Photo info" at LEFT|TOP, and a second item
            // built with false and empty text.
            CreditItem creditItem1 = newCreditItem();
            CreditItem creditItem2 = new CreditItem(false, 0, 0, 0, 0, "", 0, 0);
            this.creditInfo = new CreditPreview(recordType, previewRes, creditItem1, creditItem2);
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            try {
                CreditDatabaseHelper.saveCredit(db, this.creditInfo, recordType);
                // The preference is set only when saveCredit returns without throwing; a failed
                // save still navigates away.
                this.settings.setCreditSelectNum(recordType);
            } catch (Exception e) {
            }
            db.close();

            // CLEAR_TOP finishes any activities above an existing CP1CreditAddCreditActivity in
            // the task and brings it to the front, and this screen also finishes itself.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            break;
        case android.R.id.home:
            finish();
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The first item of the credit saved on enter: this screen's kind and text at the chosen position. */
    CreditItem newCreditItem() {
        return new CreditItem(true, recordType, 0, 0, 0, this.photoInfoLabel, 0, this.selectedGravity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // creditInfo is null only if the load in onCreate threw; in that case both labels keep
        // their layout contents.
        if (this.creditInfo == null) {
            return;
        }
        // The labels come from creditInfo rather than selectedGravity, so after a resume they show
        // the stored record even while a popup pick is pending; that pick is still what enter
        // saves.
        this.creditText.setText(this.creditInfo.primaryItem.text);
        this.creditText.setGravity(this.creditInfo.primaryItem.position);
        // Each case sets the same string as the matching GravityClickListener branch; a stored
        // position other than these five leaves positionText unchanged.
        switch (this.creditInfo.primaryItem.position) {
        case Gravity.LEFT | Gravity.TOP:
            this.positionText.setText(R.string.I_4656);
            break;
        case Gravity.RIGHT | Gravity.TOP:
            this.positionText.setText(R.string.I_4655);
            break;
        case Gravity.CENTER:
            this.positionText.setText(R.string.I_4657);
            break;
        case Gravity.LEFT | Gravity.BOTTOM:
            this.positionText.setText(R.string.I_4659);
            break;
        case Gravity.RIGHT | Gravity.BOTTOM:
            this.positionText.setText(R.string.I_4658);
            break;
        }
    }

}
