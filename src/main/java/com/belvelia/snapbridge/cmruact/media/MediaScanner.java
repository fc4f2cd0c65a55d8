package com.belvelia.snapbridge.cmruact.media;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Tells the media store that a file was written or removed, so galleries show the change.
 */
public final class MediaScanner {

    private MediaScanner() {
    }

    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
