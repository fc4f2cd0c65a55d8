/*
 * Keeps credit overlay settings in the SQLite table creditData, one row per credit index, each row
 * holding a preview image resource and two credit items flattened into columns ending in 1 and 2.
 * onCreate builds the table and seeds rows 0 to 4, and onUpgrade drops the table and reseeds it.
 * loadCredit and saveCredit are static and work on a database the caller has already opened
 * through this helper. saveCredit updates a row or inserts it if missing, so the same call serves
 * new and existing indexes.
 */
package com.belvelia.snapbridge.cmruact.media;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belvelia.snapbridge.cmruact.ui.credit.CreditItem;
import com.belvelia.snapbridge.cmruact.ui.credit.CreditPreview;
import com.belvelia.snapbridge.sb360170.R;

public final class CreditDatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "UserAddCredit.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which wipes
     * every saved credit.
     */
    private static final int DB_VERSION = 1;
    /**
     * onCreate reads this for the localized preset text. SQLiteOpenHelper runs onCreate only when
     * the database is first opened, which is after the constructor has assigned the field.
     */
    private final Context context;

    final int thumbnailWidth = 51;
    final int thumbnailHeight = 53;
    final int textMargin = 17;
    /**
     * The disabled secondary item in every seeded row passes this value, 83, as its last
     * constructor argument.
     */
    final int stampMargin = 83;
    /**
     * Each enabled seeded primary item passes this value, 85, as its last constructor argument.
     */
    final int stampSpacing = 85;

    final int titleLabelRes = R.string.I_4641;
    final int typeLabelRes = R.string.I_4642;
    final int fontLabelRes = R.string.I_4643;
    final int sizeLabelRes = R.string.I_4647;
    final int colorLabelRes = R.string.I_4646;
    final int commentLabelRes = R.string.I_4645;
    final int stampLabelRes = R.string.I_4651;
    final int positionLabelRes = R.string.I_4652;
    final int settingLabelRes = R.string.I_4653;
    final int previewLabelRes = R.string.I_4650;
    final int saveLabelRes = R.string.I_4649;

    // stamp logos
    final int stampLogoOne = R.drawable.stamp_logo_1;
    final int stampLogoTwo = R.drawable.stamp_logo_2;
    final int stampLogoThree = R.drawable.stamp_logo_3;
    final int stampLogoFour = R.drawable.stamp_logo_4;

    /**
     * Equals typeFive (5). Row 0's primary and the shared disabled item use it as their kind.
     */
    private final int defaultType = 5;
    private final int typeOne = 1;
    private final int typeTwo = 2;
    private final int typeThree = 3;
    private final int typeFour = 4;
    private final int typeFive = 5;
    private final int typeSix = 6;

    /**
     * Reads the row whose id is creditIndex and rebuilds both items from the suffixed columns. id
     * is the primary key, so only the first cursor row is read. With no matching row the cursor is
     * closed and a bare Exception is thrown, so callers must catch it to fall back. The preview's
     * type is taken from the id column, so it always equals creditIndex.
     */
    public static CreditPreview loadCredit(SQLiteDatabase db, int creditIndex) throws Exception {
        Cursor query = db.query("creditData", new String[]{"id", "previewImage", "setting1", "type1", "font1", "size1", "color1", "comment1", "stamp1", "position1", "setting2", "type2", "font2", "size2", "color2", "comment2", "stamp2", "position2"}, "id = " + creditIndex, null, null, null, null);
        Long.toString(DatabaseUtils.queryNumEntries(db, "creditData"));
        if (query.getCount() == 0) {
            query.close();
            throw new Exception();
        }
        CreditPreview creditPreview;
        CreditItem creditItem;
        CreditItem creditItem2;
        query.moveToFirst();
        creditPreview = new CreditPreview(0, 0, null, null);
        creditPreview.type = query.getInt(query.getColumnIndex("id"));
        creditPreview.imageRes = query.getInt(query.getColumnIndex("previewImage"));
        // The setting columns are written from a boolean, so a value read back as non-zero means
        // enabled.
        creditItem = new CreditItem((query.getInt(query.getColumnIndex("setting1"))) != 0, query.getInt(query.getColumnIndex("type1")), query.getInt(query.getColumnIndex("font1")), query.getInt(query.getColumnIndex("size1")), query.getInt(query.getColumnIndex("color1")), query.getString(query.getColumnIndex("comment1")), query.getInt(query.getColumnIndex("stamp1")), query.getInt(query.getColumnIndex("position1")));
        creditItem2 = new CreditItem((query.getInt(query.getColumnIndex("setting2")) != 0), query.getInt(query.getColumnIndex("type2")), query.getInt(query.getColumnIndex("font2")), query.getInt(query.getColumnIndex("size2")), query.getInt(query.getColumnIndex("color2")), query.getString(query.getColumnIndex("comment2")), query.getInt(query.getColumnIndex("stamp2")), query.getInt(query.getColumnIndex("position2")));
        creditPreview.primaryItem = creditItem;
        creditPreview.secondaryItem = creditItem2;
        query.close();
        return creditPreview;
    }

    /**
     * Writes both credit items into the row for creditIndex, so firstCredit and secondCredit must
     * be non-null. creditPreview.type is not stored; the row id always comes from creditIndex.
     */
    public static void saveCredit(SQLiteDatabase db, CreditPreview creditPreview, int creditIndex) {
        // The column names differ from the field names: the font columns carry order and the stamp
        // columns carry padding.
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", creditIndex);
        contentValues.put("previewImage", creditPreview.imageRes);
        contentValues.put("setting1", creditPreview.primaryItem.enabled);
        contentValues.put("type1", creditPreview.primaryItem.kind);
        contentValues.put("font1", creditPreview.primaryItem.order);
        contentValues.put("size1", creditPreview.primaryItem.textSize);
        contentValues.put("color1", creditPreview.primaryItem.color);
        contentValues.put("comment1", creditPreview.primaryItem.text);
        contentValues.put("stamp1", creditPreview.primaryItem.padding);
        contentValues.put("position1", creditPreview.primaryItem.position);
        contentValues.put("setting2", creditPreview.secondaryItem.enabled);
        contentValues.put("type2", creditPreview.secondaryItem.kind);
        contentValues.put("font2", creditPreview.secondaryItem.order);
        contentValues.put("size2", creditPreview.secondaryItem.textSize);
        contentValues.put("color2", creditPreview.secondaryItem.color);
        contentValues.put("comment2", creditPreview.secondaryItem.text);
        contentValues.put("stamp2", creditPreview.secondaryItem.padding);
        contentValues.put("position2", creditPreview.secondaryItem.position);
        // update returns the number of rows it changed. Zero means this index has no row yet, so
        // the same values, including id, are inserted instead. For example, the first save of
        // index 7 changes 0 rows and inserts, and a second save changes 1 row.
        if (db.update("creditData", contentValues, "id = " + creditIndex, null) == 0) {
            db.insert("creditData", "", contentValues);
        }
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // There are 18 columns: the id, the preview image, and eight for each of the two items.
        // The "if not exists" clause lets onCreate run safely after onUpgrade has already dropped
        // the table.
        db.execSQL("create table if not exists creditData(id INTEGER primary key, previewImage INTEGER, setting1 TEXT, type1 INTEGER , font1 INTEGER , size1 INTEGER , color1 INTEGER , comment1 TEXT, stamp1 INTEGER, position1 INTEGER ,setting2 TEXT, type2 INTEGER , font2 INTEGER , size2 INTEGER , color2 INTEGER , comment2 TEXT, stamp2 INTEGER, position2 INTEGER)");
        // The credits the screens load exist from the start: 0, the one CP1 shows at first and
        // CP3_1 edits (font A, small, white, bottom right), and CP2_1's presets 1 to 4 (shooting
        // information, comment, logo, date taken) as their screens save them.
        final CreditItem off = new CreditItem(false, defaultType, titleLabelRes, sizeLabelRes, saveLabelRes, "", 0, stampMargin);
        // Row 0 has type 0 and preview image 0, and unlike the presets it passes label resource
        // ids where the presets pass zeros.
        saveCredit(db, new CreditPreview(0, 0, new CreditItem(true, defaultType, titleLabelRes, sizeLabelRes, saveLabelRes, "", 0, stampSpacing), off), 0);
        saveCredit(db, new CreditPreview(typeOne, R.drawable.credit_preview_photoinfo, new CreditItem(true, typeOne, 0, 0, 0, "Photo info", 0, stampSpacing), off), typeOne);
        // The preset text is resolved from resources at creation time, so it is stored in the
        // locale active when the database was first created.
        saveCredit(db, new CreditPreview(typeTwo, R.drawable.credit_preview_comment, new CreditItem(true, typeTwo, 0, 0, 0, context.getString(R.string.IDS_UI_CP37_PHOTO_BY), 0, stampSpacing), off), typeTwo);
        // The logo preset uses kind typeSix rather than typeThree and passes stampLogoOne where
        // the other presets pass 0.
        saveCredit(db, new CreditPreview(typeThree, R.drawable.credit_preview_logo, new CreditItem(true, typeSix, 0, 0, 0, "", stampLogoOne, stampSpacing), off), typeThree);
        saveCredit(db, new CreditPreview(typeFour, R.drawable.credit_preview_date, new CreditItem(true, typeFour, 0, 0, 0, "date", 0, stampSpacing), off), typeFour);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every version change discards all saved credits and writes the first rows again.
        db.execSQL("drop table if exists " + "creditData");
        // Must come after the drop so that the create statement builds a fresh table and the seed
        // rows are inserted again.
        onCreate(db);
    }

    public CreditDatabaseHelper(Context context) {
        // No cursor factory is given, so the platform default cursors are used.
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }
}
