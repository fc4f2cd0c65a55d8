package stubs.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * A stand-in for the phone's media store (authority "media"), not the real thing: rows of images
 * and videos kept in memory (_id, _data, _display_name, title, _size, mime_type), found by their
 * uri or by "_data = ?" / "_data LIKE ?" (the path itself), inserted and deleted (its file with it);
 * a row's file is opened for reading, so ContentResolver.loadThumbnail decodes the picture itself.
 * AppHost registers it with {@code Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY)}.
 */
public class MediaStoreStandIn extends ContentProvider {
    private static final String[] COLUMNS = {BaseColumns._ID, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.MIME_TYPE};
    private final List<ContentValues> rows = new ArrayList<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The rows of the uri's table (images or video), or the one row its id names. */
    private synchronized List<ContentValues> find(Uri uri, String selection, String[] args) {
        final String table = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : "";
        final boolean byId = uri.getLastPathSegment() != null && uri.getLastPathSegment().matches("\\d+");
        final List<ContentValues> found = new ArrayList<>();
        for (ContentValues row : rows) {
            if (!table.equals(row.getAsString("table"))
                    || (byId && ContentUris.parseId(uri) != row.getAsLong(BaseColumns._ID))
                    || (selection != null && selection.contains(MediaStore.MediaColumns.DATA)
                    && !args[0].equals(row.getAsString(MediaStore.MediaColumns.DATA)))) {
                continue;
            }
            found.add(row);
        }
        return found;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        final String[] columns = projection != null ? projection : COLUMNS;
        final MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : find(uri, selection, args)) {
            final Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        final ContentValues row = new ContentValues(values);
        final long id = nextId++;
        row.put(BaseColumns._ID, id);
        row.put("table", uri.getPathSegments().get(1));
        rows.add(row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        final List<ContentValues> gone = find(uri, selection, args);
        rows.removeAll(gone);
        for (ContentValues row : gone) {
            // as the phone's media store does, the row's file goes with it
            new File(row.getAsString(MediaStore.MediaColumns.DATA)).delete();
        }
        return gone.size();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        final List<ContentValues> found = find(uri, null, null);
        return found.isEmpty() ? null : found.get(0).getAsString(MediaStore.MediaColumns.MIME_TYPE);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        final List<ContentValues> found = find(uri, null, null);
        if (found.isEmpty()) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(found.get(0).getAsString(MediaStore.MediaColumns.DATA)),
                ParcelFileDescriptor.MODE_READ_ONLY);
    }
}
