/*
 * Shows the stored credits as a grid of thumbnails and sends each tapped cell to its editor
 * screen. onCreate opens the credit database, adds one thumbnail holder per row of the creditData
 * table to the static creditItems list, and gives the grid a CreditTypeAdapter. A tap stores the
 * 1-based cell number in the "credit_temp_select_num" preference before it starts the matching
 * screen, so that screen can read the choice from preferences. The database opened in onCreate is
 * closed in onPause.
 */
package com.belvelia.snapbridge.cmruact.ui.credit;

import android.app.ActionBar;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.belvelia.snapbridge.cmruact.media.CreditDatabaseHelper;
import com.belvelia.snapbridge.cmruact.media.CreditTypeAdapter;
import com.belvelia.snapbridge.cmruact.media.ThumbnailHolder;
import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.utils.PreferenceStore;
import com.belvelia.snapbridge.sb360170.R;

import java.util.ArrayList;

/**
 * Credit type selection.
 */
public class CP2_1CreditSetCreditTypeActivity extends BaseActivity {
    /**
     * Cells 1 to 4 go to fixed editor screens, and any other cell number opens the add-new screen.
     */
    private final int SLOT_ONE = 1;
    private final int SLOT_TWO = 2;
    private final int SLOT_THREE = 3;
    private final int SLOT_FOUR = 4;

    /**
     * Public and static, so it can be read without a reference to this activity; each onCreate
     * replaces it with a new list.
     */
    public static ArrayList<ThumbnailHolder> creditItems;
    PreferenceStore prefs;
    CreditDatabaseHelper dbHelper;
    SQLiteDatabase database;
    Bitmap sampleBitmap;
    GridView creditItemGrid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent addNewIntent;
        final Intent recInfoIntent;
        final Intent commentIntent;
        final Intent logoIntent;
        final Intent recordDateIntent;

        setContentView(R.layout.cp2_1_credit_set_credit_type);

        addNewIntent    = new Intent(this, CP3_1CreditAddNewCreditActivity.class);
        recInfoIntent   = new Intent(this, CP3_6CreditSetCreditRecInfoActivity.class);
        commentIntent   = new Intent(this, CP3_7CreditSetCreditCommentActivity.class);
        logoIntent      = new Intent(this, CP3_8CreditSetCreditLogoActivity.class);
        recordDateIntent = new Intent(this, CP3_9CreditSetCreditRecordDateActivity.class);

        ActionBar appBar = getActionBar();
        appBar.setDisplayHomeAsUpEnabled(true);
        appBar.setHomeButtonEnabled(true);
        appBar.setTitle(R.string.I_4623);

        prefs = new PreferenceStore(this);

        dbHelper = new CreditDatabaseHelper(this);
        database = dbHelper.getWritableDatabase();

        creditItems = new ArrayList<ThumbnailHolder>();
        // All columns are requested, but the loop reads none of them, so each row adds the same
        // thumbnail.
        Cursor c = database.query("creditData",
                new String[]{"id", "previewImage", "setting1", "type1", "font1", "size1", "color1", "comment1",
                "stamp1", "position1", "setting2", "type2", "font2", "size2", "color2", "comment2", "stamp2",
                "position2"}, null, null, null, null, null);
        String s = Integer.toString(c.getCount());
        boolean res = c.moveToFirst();
        while(res) {
            ThumbnailHolder th = new ThumbnailHolder();
            this.sampleBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_polymer);
            // The image is scaled to a third with integer division, for example 300 x 211 becomes
            // 100 x 70.
            th.bitmap = Bitmap.createScaledBitmap(sampleBitmap, sampleBitmap.getWidth()/3, sampleBitmap.getHeight()/3, false);
            // sampleSize holds a string resource id, not a number of pixels.
            th.sampleSize = R.string.I_4636;
            creditItems.add(th);
            res = c.moveToNext();
        }
        // The cursor is closed once the list is built, and the open database stays in the field
        // until onPause.
        c.close();

        creditItemGrid = (GridView) findViewById(R.id.credit_item_gridview);
        creditItemGrid.setAdapter(new CreditTypeAdapter(this));
        creditItemGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position starts at 0, so the first cell is number 1; for example
                // position 4 becomes 5 and falls through to the add-new screen.
                int selectNum = position + 1;

                prefs.editor.putInt("credit_temp_select_num", selectNum);
                prefs.editor.commit();

                switch (selectNum) {
                case SLOT_ONE:
                    // Each target is started with NEW_TASK and CLEAR_TOP, so any activities above
                    // an existing instance of the target are removed.
                    recInfoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(recInfoIntent);
                    break;
                case SLOT_TWO:
                    commentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(commentIntent);
                    break;
                case SLOT_THREE:
                    logoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(logoIntent);
                    break;
                case SLOT_FOUR:
                    recordDateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(recordDateIntent);
                    break;
                default:
                    addNewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(addNewIntent);
                    break;
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // This closes the connection opened in onCreate.
        database.close();
    }

}
