/*
 * Shows six preset credit layouts as tappable thumbnails and stores the one the user taps as the
 * credit image of the working record. onCreate decodes each drawable, shrinks it to a third of its
 * size, loads record 0 through CreditDatabaseHelper, and attaches one click listener to each
 * ImageView. Each listener writes its own drawable id into the shared creditInfo, saves that
 * record back under id 0 and closes the screen, so the calling screen sees the choice only through
 * the database. The Up button closes the screen without saving.
 */
package com.belvelia.snapbridge.cmruact.ui.credit;

import android.app.ActionBar;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.belvelia.snapbridge.cmruact.media.CreditDatabaseHelper;
import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.utils.PreferenceStore;
import com.belvelia.snapbridge.sb360170.R;

public class CP3_2CreditChgCreditImgPreviewActivity extends BaseActivity {

    /**
     * Downscaled thumbnails, one per preset; each is shown in one ImageView, and that view's click
     * saves the matching drawable id.
     */
    Bitmap photoInfoBitmap;
    Bitmap commentBitmap;
    Bitmap logoBitmap;
    Bitmap dateBitmap;
    Bitmap sample1Bitmap;
    Bitmap sample2Bitmap;
    Resources resources;
    /**
     * Record loaded from id 0 in onCreate; the click handlers change only its imageRes and write
     * the whole object back, so every other field is saved exactly as it was read.
     */
    CreditPreview creditInfo;
    
    private PreferenceStore settings = null;
    /**
     * Created in onCreate and reused by every click handler to open a writable connection, which
     * each handler closes before finishing.
     */
    private CreditDatabaseHelper dbHelper = null;
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cp3_2_credit_chg_credit_img_preview);
        
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.I_4637);

        this.settings = new PreferenceStore(this);
        this.resources = getResources();
        Resources resources = getResources();
        // Each bitmap is decoded, then integer-divided by 3 in both dimensions with filtering off,
        // so a 300x150 decode becomes 100x50 and the full-size decode is dropped when the field is
        // reassigned. getWidth here is the size after decodeResource's density scaling, and a
        // drawable under 3 pixels on either side would give a zero size, which createScaledBitmap
        // rejects.
        this.photoInfoBitmap = BitmapFactory.decodeResource(resources, R.drawable.credit_preview_photoinfo);
        this.photoInfoBitmap = Bitmap.createScaledBitmap(this.photoInfoBitmap, this.photoInfoBitmap.getWidth() / 3, this.photoInfoBitmap.getHeight() / 3, false);
        this.commentBitmap = BitmapFactory.decodeResource(resources, R.drawable.credit_preview_comment);
        this.commentBitmap = Bitmap.createScaledBitmap(this.commentBitmap, this.commentBitmap.getWidth() / 3, this.commentBitmap.getHeight() / 3, false);
        this.logoBitmap = BitmapFactory.decodeResource(resources, R.drawable.credit_preview_logo);
        this.logoBitmap = Bitmap.createScaledBitmap(this.logoBitmap, this.logoBitmap.getWidth() / 3, this.logoBitmap.getHeight() / 3, false);
        this.dateBitmap = BitmapFactory.decodeResource(resources, R.drawable.credit_preview_date);
        this.dateBitmap = Bitmap.createScaledBitmap(this.dateBitmap, this.dateBitmap.getWidth() / 3, this.dateBitmap.getHeight() / 3, false);
        this.sample1Bitmap = BitmapFactory.decodeResource(resources, R.drawable.credit_preview_sample1);
        this.sample1Bitmap = Bitmap.createScaledBitmap(this.sample1Bitmap, this.sample1Bitmap.getWidth() / 3, this.sample1Bitmap.getHeight() / 3, false);
        this.sample2Bitmap = BitmapFactory.decodeResource(resources, R.drawable.credit_preview_sample2);
        this.sample2Bitmap = Bitmap.createScaledBitmap(this.sample2Bitmap, this.sample2Bitmap.getWidth() / 3, this.sample2Bitmap.getHeight() / 3, false);

        // DB接続
        this.dbHelper = new CreditDatabaseHelper(this);
        // The read connection is opened only for the load and is closed before any listener is
        // attached.
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        try {
            // Reads record 0, the working copy CP3_1 saved before opening this screen.
            this.creditInfo = CreditDatabaseHelper.loadCredit(db, 0);
        } catch (Exception e) {
            // Second load attempt with the same arguments; if it also throws, creditInfo keeps
            // whatever value it had.
            try {
                this.creditInfo = CreditDatabaseHelper.loadCredit(db, 0);
            } catch (Exception e2) {
            }
        }
        db.close();

        // Tile A maps to the photo-info preset; the five blocks below follow the same pattern for
        // comment, logo, date and the two samples, and differ only in view id, bitmap and the
        // drawable id they save.
        ImageView previewImageA = (ImageView)this.findViewById(R.id.previewImageA);
        previewImageA.setImageBitmap(photoInfoBitmap);
        previewImageA.setOnClickListener(new View.OnClickListener() {

            /* (非 Javadoc)
             * @see android.view.View.OnClickListener#onClick(android.view.View)
             */
            @Override
            public void onClick(View v) {
                // The stored drawable id is the same resource this tile shows, so the preview
                // screen, which passes imageRes to setImageResource, displays the picture the user
                // tapped.
                CP3_2CreditChgCreditImgPreviewActivity.this.creditInfo.imageRes = R.drawable.credit_preview_photoinfo;
                SQLiteDatabase db = CP3_2CreditChgCreditImgPreviewActivity.this.dbHelper.getWritableDatabase();
                try {
                    // The write goes back to record 0, the record loaded above.
                    // A failed save is swallowed, and the screen still closes.
                    CreditDatabaseHelper.saveCredit(db, CP3_2CreditChgCreditImgPreviewActivity.this.creditInfo, 0);
                } catch (Exception e) {
                }
                // The connection is closed before finish, and finish returns to whichever screen
                // started this one.
                db.close();
                finish();
            }
        });
        ImageView previewImageB = (ImageView)this.findViewById(R.id.previewImageB);
        previewImageB.setImageBitmap(commentBitmap);
        previewImageB.setOnClickListener(new View.OnClickListener() {

            /* (非 Javadoc)
             * @see android.view.View.OnClickListener#onClick(android.view.View)
             */
            @Override
            public void onClick(View v) {
                // Same save path as tile A, storing the comment preset.
                CP3_2CreditChgCreditImgPreviewActivity.this.creditInfo.imageRes = R.drawable.credit_preview_comment;
                SQLiteDatabase db = CP3_2CreditChgCreditImgPreviewActivity.this.dbHelper.getWritableDatabase();
                try {
                    CreditDatabaseHelper.saveCredit(db, CP3_2CreditChgCreditImgPreviewActivity.this.creditInfo, 0);
                } catch (Exception e) {
                }
                db.close();
                finish();
            }
        });
        ImageView previewImageC = (ImageView)this.findViewById(R.id.previewImageC);
        previewImageC.setImageBitmap(logoBitmap);
        previewImageC.setOnClickListener(new View.OnClickListener() {

            /* (非 Javadoc)
             * @see android.view.View.OnClickListener#onClick(android.view.View)
             */
            @Override
            public void onClick(View v) {
                CP3_2CreditChgCreditImgPreviewActivity.this.creditInfo.imageRes = R.drawable.credit_preview_logo;
                SQLiteDatabase db = CP3_2CreditChgCreditImgPreviewActivity.this.dbHelper.getWritableDatabase();
                try {
                    CreditDatabaseHelper.saveCredit(db, CP3_2CreditChgCreditImgPreviewActivity.this.creditInfo, 0);
                } catch (Exception e) {
                }
                db.close();
                finish();
            }
        });
        ImageView previewImageD = (ImageView)this.findViewById(R.id.previewImageD);
        previewImageD.setImageBitmap(dateBitmap);
        previewImageD.setOnClickListener(new View.OnClickListener() {

            /* (非 Javadoc)
             * @see android.view.View.OnClickListener#onClick(android.view.View)
             */
            @Override
            public void onClick(View v) {
                CP3_2CreditChgCreditImgPreviewActivity.this.creditInfo.imageRes = R.drawable.credit_preview_date;
                SQLiteDatabase db = CP3_2CreditChgCreditImgPreviewActivity.this.dbHelper.getWritableDatabase();
                try {
                    CreditDatabaseHelper.saveCredit(db, CP3_2CreditChgCreditImgPreviewActivity.this.creditInfo, 0);
                } catch (Exception e) {
                }
                db.close();
                finish();
            }
        });
        ImageView previewImageE = (ImageView)this.findViewById(R.id.previewImageE);
        previewImageE.setImageBitmap(sample1Bitmap);
        previewImageE.setOnClickListener(new View.OnClickListener() {

            /* (非 Javadoc)
             * @see android.view.View.OnClickListener#onClick(android.view.View)
             */
            @Override
            public void onClick(View v) {
                CP3_2CreditChgCreditImgPreviewActivity.this.creditInfo.imageRes = R.drawable.credit_preview_sample1;
                SQLiteDatabase db = CP3_2CreditChgCreditImgPreviewActivity.this.dbHelper.getWritableDatabase();
                try {
                    CreditDatabaseHelper.saveCredit(db, CP3_2CreditChgCreditImgPreviewActivity.this.creditInfo, 0);
                } catch (Exception e) {
                }
                db.close();
                finish();
            }
        });
        ImageView previewImageF = (ImageView)this.findViewById(R.id.previewImageF);
        previewImageF.setImageBitmap(sample2Bitmap);
        previewImageF.setOnClickListener(new View.OnClickListener() {

            /* (非 Javadoc)
             * @see android.view.View.OnClickListener#onClick(android.view.View)
             */
            @Override
            public void onClick(View v) {
                // Last tile; as with the others, a tap is the only way this screen writes to the
                // database.
                CP3_2CreditChgCreditImgPreviewActivity.this.creditInfo.imageRes = R.drawable.credit_preview_sample2;
                SQLiteDatabase db = CP3_2CreditChgCreditImgPreviewActivity.this.dbHelper.getWritableDatabase();
                try {
                    CreditDatabaseHelper.saveCredit(db, CP3_2CreditChgCreditImgPreviewActivity.this.creditInfo, 0);
                } catch (Exception e) {
                }
                db.close();
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up button is handled here, and it leaves record 0 untouched; every item,
        // including Up, still goes to the superclass, whose result is returned.
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        }
        return super.onOptionsItemSelected(item);
    }
}
