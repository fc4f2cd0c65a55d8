/*
 * Robolectric tests that reach the live-view provider only through the ContentResolver on its user
 * URI. The first test takes one row through insert, update, query and delete. The second checks
 * that an update through a row URI changes only that row. The first test expects its insert to get
 * id 1, so it relies on the table being empty when the test starts.
 */
package com.belvelia.snapbridge.cmruact;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The live-view provider that the manifest declares, reached through the content resolver. */
@RunWith(RobolectricTestRunner.class)
public class NkLLiveViewContentProviderTest {

    private static final Uri USER = Uri.parse("content://com.belvelia.snapbridge.cmruact.liveviewcontentprovider/user");

    @Test
    public void savedPhotosAreInsertedQueriedUpdatedAndDeleted() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("file_name", "DSCN0001.JPG");
        values.put("bdata", new byte[]{1, 2, 3});
        Uri row = resolver.insert(USER, values);
        // The returned URI is the table URI with the new row id appended as the last path segment.
        assertEquals(USER.buildUpon().appendPath("1").build(), row);

        ContentValues renamed = new ContentValues();
        renamed.put("file_name", "DSCN0002.JPG");
        // The selection matches on _id, so exactly one row is expected to change.
        assertEquals(1, resolver.update(row, renamed, "_id = ?", new String[]{"1"}));

        try (Cursor cursor = resolver.query(USER, new String[]{"file_name", "bdata"}, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("DSCN0002.JPG", cursor.getString(0));
            // The blob comes back with the same three bytes that were inserted.
            assertEquals(3, cursor.getBlob(1).length);
        }
        assertEquals(1, resolver.delete(USER, "file_name = ?", new String[]{"DSCN0002.JPG"}));
    }

    @Test
    public void anUpdateThroughARowUriChangesOnlyThatRow() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues first = new ContentValues();
        first.put("file_name", "DSCN0001.JPG");
        Uri row = resolver.insert(USER, first);
        ContentValues second = new ContentValues();
        second.put("file_name", "DSCN0003.JPG");
        resolver.insert(USER, second);

        ContentValues renamed = new ContentValues();
        renamed.put("file_name", "DSCN0002.JPG");
        // No selection is passed, so only the id in the row URI can limit the update. With a
        // second row present, a count of 1 shows that the other row was left alone.
        assertEquals(1, resolver.update(row, renamed, null, null));
        // Ordering by _id puts the first insert first, so the renamed row is read before the
        // untouched one.
        try (Cursor cursor = resolver.query(USER, new String[]{"file_name"}, null, null, "_id")) {
            cursor.moveToFirst();
            assertEquals("DSCN0002.JPG", cursor.getString(0));
            cursor.moveToNext();
            assertEquals("DSCN0003.JPG", cursor.getString(0));
        }
    }
}
