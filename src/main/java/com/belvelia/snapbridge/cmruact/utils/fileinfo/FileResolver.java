/*
 * Base class for turning a URI into a FileInfo. Subclasses implement resolve. Most of them create
 * a FileInfo and call queryMetadata, which runs one content-resolver query over the columns from
 * getProjection and copies the first row into it. A subclass can return fewer columns or override
 * readColumn to set the path another way. The static helpers get a MIME type from the extension of
 * a file name.
 */
package com.belvelia.snapbridge.cmruact.utils.fileinfo;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.util.Locale;

public abstract class FileResolver {

    public abstract FileInfo resolve();

    /**
     * If the query returns null or no rows, fileInfo is left as it was. Only the first row is
     * read, and a projected column the cursor lacks is skipped. The finally block closes the
     * cursor even if reading a column throws.
     */
    protected final void queryMetadata(final Context context, final Uri uri,
                                       final String where, final String[] selection,
                                       final FileInfo fileInfo) {
        String[] projection = getProjection();
        Cursor cursor = context.getContentResolver().query(uri, projection, where, selection, null);
        if (cursor != null) {
            try {
            if (cursor.moveToFirst()) {
                for (String column : projection) {
                    // The path column is handed to the overridable readColumn hook instead of
                    // being read here, so a subclass can build the path itself.
                    if (column.equalsIgnoreCase(MediaStore.MediaColumns.DATA)) {
                        readColumn(cursor, column, fileInfo);
                    } else if (column.equalsIgnoreCase(MediaStore.MediaColumns.DISPLAY_NAME)) {
                        int columnIndex = cursor.getColumnIndex(column);
                        if (columnIndex != -1) {
                            fileInfo.setDisplayName(cursor.getString(columnIndex));
                        }
                    } else if (column.equalsIgnoreCase(MediaStore.MediaColumns.MIME_TYPE)) {
                        int columnIndex = cursor.getColumnIndex(column);
                        if (columnIndex != -1) {
                            fileInfo.setMimeType(cursor.getString(columnIndex));
                        }
                    } else if (column.equalsIgnoreCase(MediaStore.MediaColumns.SIZE)) {
                        int columnIndex = cursor.getColumnIndex(column);
                        if (columnIndex != -1) {
                            fileInfo.size = cursor.getLong(columnIndex);
                        }
                    }
                }
            }
            } finally {
                cursor.close();
            }
        }
    }

    protected void readColumn(Cursor cursor, String column, FileInfo fileInfo) {
        int columnIndex = cursor.getColumnIndex(column);
        if (columnIndex != -1) {
            fileInfo.setPath(cursor.getString(columnIndex));
        }
    }

    /**
     * Only column names listed here are read by queryMetadata, so a subclass that returns fewer
     * columns leaves the other fields at their defaults.
     */
    protected String[] getProjection() {
        return new String[] {
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.SIZE,
        };
    }

    /**
     * The extension is lowercased before the lookup, so "JPG" and "jpg" resolve alike. An
     * extension with no known mapping gives an empty string instead of null.
     */
    protected static String getMimeType(String ext) {
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.ROOT));
        if (mime != null) {
            return mime;
        }

        return "";
    }

    /**
     * Takes the text after the last dot: "a.tar.JPG" gives "JPG", "notes" gives "", and "file."
     * gives "".
     */
    protected static String getExtension(String fileName) {
        int position = fileName.lastIndexOf(".");
        if (position != -1) {
            return fileName.substring(position + 1);
        }

        return "";
    }
}
