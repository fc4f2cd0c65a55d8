/*
 * Picks the FileResolver for a URI. Document URIs are dispatched on their authority. Other URIs
 * are dispatched on their scheme, and anything left over goes to the generic content query
 * resolver.
 */
package com.belvelia.snapbridge.cmruact.utils.fileinfo;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

import com.belvelia.snapbridge.cmruact.utils.fileinfo.resolver.ContentFileResolver;
import com.belvelia.snapbridge.cmruact.utils.fileinfo.resolver.ContentUriResolver;
import com.belvelia.snapbridge.cmruact.utils.fileinfo.resolver.DownloadsResolver;
import com.belvelia.snapbridge.cmruact.utils.fileinfo.resolver.ExternalStorageResolver;
import com.belvelia.snapbridge.cmruact.utils.fileinfo.resolver.FileUriResolver;
import com.belvelia.snapbridge.cmruact.utils.fileinfo.resolver.GoogleDocsResolver;
import com.belvelia.snapbridge.cmruact.utils.fileinfo.resolver.MediaStoreResolver;

public final class ResolverFactory {

    public static FileResolver create(Context context, Uri uri) {
        // Document URIs are only recognised from KitKat on. A document URI whose authority matches
        // none of the four strings skips the scheme branch and falls through to
        // ContentFileResolver. So it does not get ContentUriResolver's MIME fallback.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                && DocumentsContract.isDocumentUri(context, uri)) {
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                return new ExternalStorageResolver(context, uri);
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                return new DownloadsResolver(context, uri);
            } else if ("com.android.providers.media.documents".equals(authority)) {
                return new MediaStoreResolver(context, uri);
            } else if ("com.google.android.apps.docs.storage".equals(authority)) {
                return new GoogleDocsResolver(context, uri);
            }
        } else {
            // The scheme is compared case-insensitively, so "CONTENT" and "content" both select
            // ContentUriResolver.
            String scheme = uri.getScheme();
            if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
                return new ContentUriResolver(context, uri);
            } else if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
                return new FileUriResolver(uri);
            }
        }

        // Reached by unknown document authorities and by any scheme other than content or file,
        // including a null scheme.
        return new ContentFileResolver(context, uri);
    }
}
