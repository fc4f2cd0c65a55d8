/*
 * Registers fake ContentProviders under the media store authority and checks what
 * MediaLibrary.getSortedMedia lists from them. The providers answer the library's image and video
 * queries with fixed rows built from whatever columns it asks for, so the library's own projection
 * decides which values it sees. The tests check the newest-first order by date taken, the flags
 * set for the photo and movie shapes, and that a photo with no date or a movie with no size is
 * still listed.
 */
package com.belvelia.snapbridge.cmruact.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/** Media listing over the device's media store, newest first. */
@RunWith(RobolectricTestRunner.class)
public class MediaLibraryTest {

    /** The device's media store, with two photos and one movie. */
    public static class MediaStoreRows extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection, so each row must fill the same columns in
            // the same order; any URI other than the two media tables gets an empty cursor.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                cursor.addRow(row(projection, "1", "/DCIM/A.JPG", "A.JPG", "1000", "480", "640"));
                cursor.addRow(row(projection, "2", "/DCIM/B.JPG", "B.JPG", "3000", "1024", "2048"));
            } else if (uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
                cursor.addRow(row(projection, "3", "/DCIM/C.MP4", "C.MP4", "2000", "1080", "1920"));
            }
            return cursor;
        }

        /**
         * Fills each requested column by name and puts null in any other, so an unexpected
         * projection still gets a full-width row; every value, numbers included, is a string.
         */
        private static Object[] row(String[] projection, String id, String data, String name, String taken, String height, String width) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case "_id": row[i] = id; break;
                    case "_data": row[i] = data; break;
                    case "_display_name": row[i] = name; break;
                    case "bucket_id": row[i] = "DCIM"; break;
                    case "bucket_display_name": row[i] = "DCIM"; break;
                    case "datetaken": row[i] = taken; break;
                    case "height": row[i] = height; break;
                    case "width": row[i] = width; break;
                    default: row[i] = null; break;
                }
            }
            return row;
        }

        /**
         * Only query returns rows; the other operations change nothing and report nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void photosAndMoviesAreListedNewestFirst() {
        // Registering under MediaStore.AUTHORITY makes the images and video content URIs resolve
        // to MediaStoreRows.
        Robolectric.setupContentProvider(MediaStoreRows.class, MediaStore.AUTHORITY);

        List<ImageItem> media = MediaLibrary.getInstance(RuntimeEnvironment.getApplication()).getSortedMedia();

        assertEquals(3, media.size());
        // Dates taken 3000, 2000 and 1000 put B first, then the movie C, then A.
        assertEquals("B.JPG", media.get(0).fileName);
        assertTrue(media.get(0).isDefault);       // a 2:1 photo
        assertEquals("C.MP4", media.get(1).fileName);
        assertTrue(media.get(1).isMovie);         // a 16:9 movie
        assertFalse(media.get(1).isVideo);
        assertEquals("A.JPG", media.get(2).fileName);
        // A is 640 by 480, not 2:1, so it stays non-default.
        assertFalse(media.get(2).isDefault);
    }

    /** A photo without its date taken and a movie without its size, as the media store may hold them. */
    public static final class UndatedRows extends MediaStoreRows {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                // A null date taken.
                cursor.addRow(MediaStoreRows.row(projection, "1", "/DCIM/A.JPG", "A.JPG", null, "480", "640"));
                cursor.addRow(MediaStoreRows.row(projection, "2", "/DCIM/B.JPG", "B.JPG", "3000", "1024", "2048"));
            } else if (uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
                // Height and width both 0.
                cursor.addRow(MediaStoreRows.row(projection, "3", "/DCIM/C.MP4", "C.MP4", "2000", "0", "0"));
            }
            return cursor;
        }
    }

    @Test
    public void undatedPhotoAndUnsizedMovieAreListed() throws Exception {
        // MediaLibrary keeps a static instance; clearing it makes getInstance build one over
        // UndatedRows, and the finally clears it again so later tests never get this one.
        Field instance = MediaLibrary.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Robolectric.setupContentProvider(UndatedRows.class, MediaStore.AUTHORITY);
        try {
            List<ImageItem> media = MediaLibrary.getInstance(RuntimeEnvironment.getApplication()).getSortedMedia();

            assertEquals(3, media.size());
            // B, dated 3000, still leads, and the movie dated 2000 follows even without a size.
            assertEquals("B.JPG", media.get(0).fileName);
            assertEquals("C.MP4", media.get(1).fileName);
            assertEquals("A.JPG", media.get(2).fileName);   // no date taken: last
        } finally {
            instance.set(null, null);
        }
    }
}
