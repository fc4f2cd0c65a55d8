/*
 * Holds the content URI for the user table of the live view content provider, parsed once when the
 * class loads, next to the standard BaseColumns column names.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.net.Uri;
import android.provider.BaseColumns;

public final class LiveViewUserColumns implements BaseColumns
{
    public static final Uri userUri;
    
    static {
        userUri = Uri.parse("content://com.belvelia.snapbridge.cmruact.liveviewcontentprovider/user");
    }
}
