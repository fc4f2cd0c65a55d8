/*
 * Resolves a Downloads document URI. A "raw:" id carries a file path directly. A numeric id is
 * looked up as a row under the public downloads content URI, which gives the path and size. The
 * name and MIME type are then taken from that path.
 */
package com.belvelia.snapbridge.cmruact.utils.fileinfo.resolver;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.belvelia.snapbridge.cmruact.utils.fileinfo.FileInfo;
import com.belvelia.snapbridge.cmruact.utils.fileinfo.FileResolver;

import java.io.File;

public final class DownloadsResolver extends FileResolver {

    private final Context context;
    private final Uri uri;

    public DownloadsResolver(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    @Override
    public final FileInfo resolve() {
        FileInfo fileInfo = new FileInfo(uri);
        String documentId = DocumentsContract.getDocumentId(uri);
        // For "raw:/storage/x/a.pdf", removing the 4-character prefix leaves "/storage/x/a.pdf".
        // The name becomes "a.pdf" and the type the mapping for "pdf". Path and size stay at their
        // defaults in this branch.
        if (documentId.startsWith("raw:")) {
            File rawFile = new File(documentId.substring(4));
            fileInfo.setDisplayName(rawFile.getName());
            fileInfo.setMimeType(getMimeType(getExtension(rawFile.getName())));
            return fileInfo;
        }
        long id;
        try {
            // An id that is neither raw nor numeric returns a FileInfo that holds only the URI.
            id = Long.parseLong(documentId);
        } catch (NumberFormatException e) {
            return fileInfo;
        }
        queryMetadata(context,
                ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), id),
                null,
                null,
                fileInfo);
        // Name and MIME type are derived from the file path.
        File file = new File(fileInfo.path);
        // If the query gave no row, the path is "", so the name and MIME type also end up "".
        fileInfo.setDisplayName(file.getName());
        fileInfo.setMimeType(getMimeType(getExtension(file.getName())));
        return fileInfo;
    }

    /**
     * Only path and size are queried, because the name and type come from the path afterwards.
     */
    @Override
    public final String[] getProjection() {
        return new String[]{
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.SIZE,
        };
    }
}
