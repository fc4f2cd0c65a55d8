/*
 * Resolves an external-storage document URI. resolve splits the document id into a volume and a
 * relative path, then runs the usual metadata query. The overridden readColumn ignores the
 * cursor's path column and builds an absolute path from those two parts. The path is only set when
 * the query returns a row, because readColumn is only called for a first row.
 */
package com.belvelia.snapbridge.cmruact.utils.fileinfo.resolver;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import com.belvelia.snapbridge.cmruact.utils.fileinfo.FileInfo;
import com.belvelia.snapbridge.cmruact.utils.fileinfo.FileResolver;

import java.io.File;

public final class ExternalStorageResolver extends FileResolver {

    private final Context context;
    private final Uri uri;

    /**
     * Set by resolve before queryMetadata runs, and read by readColumn during that query.
     */
    private String volumeType = "";
    private String documentPath = "";

    public ExternalStorageResolver(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    @Override
    public final FileInfo resolve() {
        FileInfo fileInfo = new FileInfo(uri);
        // For "primary:DCIM/a.jpg", the volume is "primary" and the path is "DCIM/a.jpg". An id
        // with no colon puts the whole id in both fields.
        String[] split = DocumentsContract.getDocumentId(uri).split(":");
        volumeType = split[0];
        documentPath = split[split.length - 1];

        queryMetadata(context, uri, null, null, fileInfo);
        return fileInfo;
    }

    // The path is built from the document id instead of being read from the cursor.
    @Override
    public final void readColumn(Cursor cursor, String column, FileInfo fileInfo) {
        StringBuilder sdName = new StringBuilder();
        if (volumeType.equalsIgnoreCase("primary")) {
            sdName.append(Environment.getExternalStorageDirectory());
        } else {
            File[] external = context.getExternalFilesDirs(null);
            if (external.length < 2 || external[1] == null
                    || !external[1].getPath().contains(File.separator + "Android")) {
                // With no usable second dir, the path becomes a separator plus documentPath.
                sdName.append("");
            } else {
                String path = external[1].getPath();
                // For a second app files dir of "/storage/ABCD-1234/Android/data/x/files", the
                // text before "/Android" gives the root "/storage/ABCD-1234", and the result is
                // "/storage/ABCD-1234/DCIM/a.jpg".
                sdName.append(path.substring(0, path.indexOf(File.separator + "Android")));
            }
        }
        sdName.append(File.separator).append(documentPath);
        fileInfo.setPath(sdName.toString());
    }
}
