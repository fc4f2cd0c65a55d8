/*
 * Adds a fallback to the plain content query: the MIME type is guessed from the display name's
 * extension when the provider gives none.
 */
package com.belvelia.snapbridge.cmruact.utils.fileinfo.resolver;

import android.content.Context;
import android.net.Uri;

import com.belvelia.snapbridge.cmruact.utils.fileinfo.FileInfo;

public final class ContentUriResolver extends ContentFileResolver {

    public ContentUriResolver(Context context, Uri uri) {
        super(context, uri);
    }

    @Override
    public final FileInfo resolve() {
        FileInfo fileInfo = super.resolve();
        // If the display name is "pic.JPG" and the provider's type is empty, the type becomes the
        // mapping for "jpg". If both are empty, it stays "".
        if ("".equals(fileInfo.mimeType)) {
            fileInfo.setMimeType(getMimeType(getExtension(fileInfo.displayName)));
        }
        return fileInfo;
    }
}
