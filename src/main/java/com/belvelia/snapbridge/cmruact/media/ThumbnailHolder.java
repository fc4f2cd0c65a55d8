/*
 * Plain holder pairing a Bitmap with an int sampleSize.
 */
package com.belvelia.snapbridge.cmruact.media;

import android.graphics.Bitmap;

public final class ThumbnailHolder {
    public Bitmap bitmap;
    public int sampleSize;
}
