/*
 * Holds what was learned about one file: its path, display name, MIME type and byte size, plus the
 * URI it came from. The string fields start empty and the size starts at zero until a resolver
 * fills them.
 */
package com.belvelia.snapbridge.cmruact.utils.fileinfo;

import android.net.Uri;

public final class FileInfo {

    public String path = "";
    public String displayName = "";
    public String mimeType = "";
    public long size = 0;
    public final Uri uri;

    public FileInfo(Uri uri) {
        this.uri = uri;
    }

    /**
     * Each setter turns null into an empty string, so a value that a cursor or a File returns as
     * null is stored as "".
     */
    public final void setPath(String path) {
        if (path == null) {
            this.path = "";
        } else {
            this.path = path;
        }
    }

    public final void setDisplayName(String displayName) {
        if (displayName == null) {
            this.displayName = "";
        } else {
            this.displayName = displayName;
        }
    }

    public final void setMimeType(String mimeType) {
        if (mimeType == null) {
            this.mimeType = "";
        } else {
            this.mimeType = mimeType;
        }
    }
}
