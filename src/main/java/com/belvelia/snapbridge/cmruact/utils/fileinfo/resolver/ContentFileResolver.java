/*
 * Resolves a URI with one content-resolver query on the URI itself, using the default projection
 * of path, name, MIME type and size.
 */
package com.belvelia.snapbridge.cmruact.utils.fileinfo.resolver;

import android.content.Context;
import android.net.Uri;

import com.belvelia.snapbridge.cmruact.utils.fileinfo.FileInfo;
import com.belvelia.snapbridge.cmruact.utils.fileinfo.FileResolver;

public class ContentFileResolver extends FileResolver {

    private final Context context;
    private final Uri uri;

    public ContentFileResolver(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    /**
     * No selection is passed, so the first row the provider returns for this URI fills the
     * FileInfo.
     */
    @Override
    public FileInfo resolve() {
        FileInfo fileInfo = new FileInfo(uri);
        queryMetadata(context, uri, null, null, fileInfo);
        return fileInfo;
    }
}
