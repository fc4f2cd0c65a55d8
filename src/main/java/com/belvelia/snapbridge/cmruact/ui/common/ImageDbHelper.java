/*
 * Keeps one SQLiteOpenHelper per process for the database "nkl_image_data.db" at version 1.
 * getInstance creates it on first use under the class lock. onCreate builds the image table, and
 * onUpgrade rebuilds it.
 */
package com.belvelia.snapbridge.cmruact.ui.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates image_data_table, the record of every image the app received (ImageDataStore). A file
 * is one row per folder: saving it again replaces the row.
 */
public final class ImageDbHelper extends SQLiteOpenHelper {
    private static ImageDbHelper instance;

    private ImageDbHelper(Context context) {
        super(context, "nkl_image_data.db", null, 1);
    }

    public static synchronized ImageDbHelper getInstance(Context context) {
        if (instance == null) {
            // Uses the application context so the lasting singleton does not hold a short-lived
            // Activity.
            instance = new ImageDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns without a DEFAULT are NULL when an insert omits them. transfer_datetime gets
        // SQLite's UTC "YYYY-MM-DD HH:MM:SS" text. AUTOINCREMENT keeps _id values from being
        // reused after deletes.
        db.execSQL("CREATE TABLE image_data_table ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "time_group INTEGER DEFAULT 0,"
                + "camera_name TEXT,"
                + "transfer_type INTEGER,"
                + "folder_type INTEGER,"
                + "file_name TEXT,"
                + "size_format INTEGER,"
                + "transfer_failed_status INTEGER DEFAULT 0,"
                + "is_cache_image INTEGER DEFAULT 0,"
                + "is_credit_image INTEGER DEFAULT 0,"
                + "nis_upload INTEGER DEFAULT 0,"
                + "nis_upload_enable INTEGER DEFAULT 0,"
                + "transfer_datetime TEXT DEFAULT CURRENT_TIMESTAMP,"
                + "thumbnail_index INTEGER DEFAULT 0,"
                + "screen_display INTEGER DEFAULT 0,"
                + "UNIQUE (folder_type, file_name))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version bump drops every stored row; no data is migrated.
        db.execSQL("DROP TABLE IF EXISTS image_data_table");
        onCreate(db);
    }
}
