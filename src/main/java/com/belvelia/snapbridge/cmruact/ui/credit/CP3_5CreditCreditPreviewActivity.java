/*
 * Displays the credit image chosen for the working record. onCreate loads record 0 through
 * CreditDatabaseHelper and copies the enabled flag of its two items into local CreditItem copies,
 * plus their remaining fields when that flag is set. It then shows the stored imageRes drawable in
 * the preview view. Nothing is written back.
 */
package com.belvelia.snapbridge.cmruact.ui.credit;

import android.app.ActionBar;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import com.belvelia.snapbridge.cmruact.media.CreditDatabaseHelper;
import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.utils.PreferenceStore;
import com.belvelia.snapbridge.sb360170.R;

public class CP3_5CreditCreditPreviewActivity extends BaseActivity {

    PreferenceStore settings;
    private CreditPreview creditInfo;
    private CreditDatabaseHelper dbHelper = null;
    /**
     * Copies start disabled with empty text and zero values; for a disabled source item only
     * enabled is copied, so the other fields keep these defaults.
     */
    CreditItem photoInfoItem = new CreditItem(false, 0, 0, 0, 0, "", 0, 0);
    CreditItem commentItem = new CreditItem(false, 0, 0, 0, 0, "", 0, 0);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cp3_5_credit_credit_preview);

        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.I_4623);

        this.settings = new PreferenceStore(this);

        // DB接続
        this.dbHelper = new CreditDatabaseHelper(this);
        // Read-only access to record 0, the same record the image picker writes its choice into.
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        try {
            this.creditInfo = CreditDatabaseHelper.loadCredit(db, 0);
        } catch (Exception e) {
        }
        db.close();

        // imageRes holds a drawable id such as R.drawable.credit_preview_logo, as saved by the
        // picker, so it can be passed straight to setImageResource.
        int imageRes = this.creditInfo.imageRes;
        this.photoInfoItem.enabled = this.creditInfo.primaryItem.enabled;
        if (this.photoInfoItem.enabled) {
            this.photoInfoItem.kind = this.creditInfo.primaryItem.kind;
            this.photoInfoItem.order = this.creditInfo.primaryItem.order;
            this.photoInfoItem.textSize = this.creditInfo.primaryItem.textSize;
            this.photoInfoItem.color = this.creditInfo.primaryItem.color;
            this.photoInfoItem.text = this.creditInfo.primaryItem.text;
            this.photoInfoItem.padding = this.creditInfo.primaryItem.padding;
            this.photoInfoItem.position = this.creditInfo.primaryItem.position;
        }
        this.commentItem.enabled = this.creditInfo.secondaryItem.enabled;
        if (this.commentItem.enabled) {
            this.commentItem.kind = this.creditInfo.secondaryItem.kind;
            this.commentItem.order = this.creditInfo.secondaryItem.order;
            this.commentItem.textSize = this.creditInfo.secondaryItem.textSize;
            this.commentItem.color = this.creditInfo.secondaryItem.color;
            this.commentItem.text = this.creditInfo.secondaryItem.text;
            this.commentItem.padding = this.creditInfo.secondaryItem.padding;
            this.commentItem.position = this.creditInfo.secondaryItem.position;
        }

        ImageView previewImage = (ImageView)this.findViewById(R.id.PreviewImage);
        previewImage.setImageResource(imageRes);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up only finishes the screen; the superclass still receives the item.
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        }
        return super.onOptionsItemSelected(item);
    }

}
