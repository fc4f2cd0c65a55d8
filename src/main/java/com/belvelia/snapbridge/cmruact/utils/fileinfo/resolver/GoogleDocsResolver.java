/*
 * Uses the plain content query unchanged, with no MIME type fallback.
 */
package com.belvelia.snapbridge.cmruact.utils.fileinfo.resolver;

import android.content.Context;
import android.net.Uri;

public final class GoogleDocsResolver extends ContentFileResolver {

    public GoogleDocsResolver(Context context, Uri uri) {
        super(context, uri);
    }
}
