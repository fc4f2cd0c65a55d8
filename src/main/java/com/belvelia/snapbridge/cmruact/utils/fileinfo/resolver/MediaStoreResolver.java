/*
 * Resolves a media document URI. The type prefix of the document id picks the images, video or
 * audio external table, and the numeric part selects one row there by _id.
 */
package com.belvelia.snapbridge.cmruact.utils.fileinfo.resolver;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.belvelia.snapbridge.cmruact.utils.fileinfo.FileInfo;
import com.belvelia.snapbridge.cmruact.utils.fileinfo.FileResolver;

public final class MediaStoreResolver extends FileResolver {

    private final Context context;
    private final Uri uri;

    public MediaStoreResolver(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    @Override
    public final FileInfo resolve() {
        FileInfo fileInfo = new FileInfo(uri);
        // For "image:42", type is "image" and id is "42", so the Images table is queried with _id
        // = "42". The type match ignores case.
        String[] projection = DocumentsContract.getDocumentId(uri).split(":");
        String type = projection[0];
        String id = projection[projection.length - 1];

        Uri contentUri = null;
        if (type.equalsIgnoreCase("image")) {
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if (type.equalsIgnoreCase("video")) {
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else if (type.equalsIgnoreCase("audio")) {
            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }

        // Any other type prefix leaves contentUri null, so the FileInfo keeps only its URI and
        // default fields.
        if (contentUri != null) {
            queryMetadata(context, contentUri, "_id=?", new String[]{ id }, fileInfo);
        }
        return fileInfo;
    }
}
