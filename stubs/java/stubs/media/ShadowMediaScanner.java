package stubs.media;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.Locale;

/**
 * Stand-in for the system media scanner (not the real thing): as the phone's scanner does, each
 * scanned file gets its row in the media store (video for .mp4/.mov, images otherwise; a file
 * scanned again keeps the row it has), and the caller's listener hears of it on the main looper
 * after scanFile has returned (as a finished scan reports back), with that row's content uri.
 * Use with {@code @Config(shadows = ShadowMediaScanner.class)}.
 */
@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : paths) {
            final Uri uri = register(context.getContentResolver(), new File(path));
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onScanCompleted(path, uri));
            }
        }
    }

    /** The file's row in the media store: the one it has, or a new one. */
    private static Uri register(ContentResolver resolver, File file) {
        final String name = file.getName();
        final String type = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        final boolean video = type.equals("mp4") || type.equals("mov");
        final Uri table = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = resolver.query(table, new String[]{BaseColumns._ID},
                MediaStore.MediaColumns.DATA + " = ?", new String[]{file.getAbsolutePath()}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(table, cursor.getLong(0));
            }
        }
        final ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, type.equals("mov") ? "video/quicktime" : video ? "video/mp4" : "image/jpeg");
        return resolver.insert(table, values);
    }
}
