/*
 * Exposes the save_photo SQLite table as a content provider whose only registered path is "user"
 * under one authority. The static matcher maps that path to code 1, and delete, insert and query
 * reject any other URI before touching the table. Each write posts a change notification through
 * the content resolver so observers can reload. The helper is created in onCreate and opened by
 * each call.
 */
package com.belvelia.snapbridge.cmruact;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.belvelia.snapbridge.cmruact.ui.background.LiveViewUserColumns;
import com.belvelia.snapbridge.cmruact.ui.background.LiveViewDatabaseHelper;

public class NkLLiveViewContentProvider extends ContentProvider {
    private static UriMatcher uriMatcher;
    private LiveViewDatabaseHelper dbHelper;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.belvelia.snapbridge.cmruact.liveviewcontentprovider", "user", 1);
    }

    @Override
    public boolean onCreate() {
        this.dbHelper = new LiveViewDatabaseHelper(getContext());
        return true;
    }

    @Override
    public int delete(Uri uri, String str, String[] strArr) {
        SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
        if (uriMatcher.match(uri) != 1) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Returns the number of rows removed; a null selection removes every row in the table.
        int i = writableDatabase.delete("save_photo", str, strArr);
        // Observers are notified with the request URI even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return i;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uriMatcher.match(uri) != 1) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // The returned URI is built from this fixed base rather than from the request URI.
        Uri uri2 = LiveViewUserColumns.userUri;
        long insert = this.dbHelper.getWritableDatabase().insert("save_photo", null, values);
        // SQLiteDatabase.insert returns -1 when the row cannot be written, so any non-positive id
        // is turned into an exception.
        if (insert <= 0) {
            throw new IllegalArgumentException("Failed to insert row into " + uri);
        }
        // For example, row id 7 yields the base URI with "/7" appended, and that row URI is both
        // notified and returned.
        Uri withAppendedId = ContentUris.withAppendedId(uri2, insert);
        getContext().getContentResolver().notifyChange(withAppendedId, null);
        return withAppendedId;
    }

    @Override
    public Cursor query(Uri uri, String[] strArr, String str, String[] strArr2, String str2) {
        SQLiteQueryBuilder sQLiteQueryBuilder = new SQLiteQueryBuilder();
        if (uriMatcher.match(uri) != 1) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        sQLiteQueryBuilder.setTables("save_photo");
        // No grouping or having clause is applied; projection, selection, arguments and sort order
        // pass straight through.
        return sQLiteQueryBuilder.query(this.dbHelper.getReadableDatabase(), strArr, str, strArr2, null, null, str2);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The URI matcher is not consulted here. Any URI reaches the table.
        SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
        // A second path segment, when present, is the row id and limits the update to that row
        if (uri.getPathSegments().size() > 1) {
            // concatenateWhere joins with AND, so a caller's selection still narrows the match;
            // parseId reads the last segment and throws NumberFormatException if it is not
            // numeric.
            selection = DatabaseUtils.concatenateWhere(selection, "rowid = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(
                    selectionArgs, new String[]{Long.toString(ContentUris.parseId(uri))});
        }
        int updated = writableDatabase.update("save_photo", values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return updated;
    }
}
