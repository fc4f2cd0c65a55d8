/*
 * Holds a Resources handle and four resource ids, and decodes them into mutable bitmaps so that
 * stamps can be drawn on them directly.
 */
package com.belvelia.snapbridge.cmruact.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.security.InvalidParameterException;

public final class ResourceBitmapSource {

    /**
     * Package-visible; ImageProcessor.process passes it to decodeResource as a resource id.
     */
    final int defaultIndex;
    private final Resources resources;
    private final int count;
    private final int[] resourceIds = new int[4];

    public ResourceBitmapSource(Resources res, int defaultIndex, int firstId, int secondId, int thirdId, int fourthId) {
        this.count = 4;
        if (res == null) {
            throw new InvalidParameterException();
        }

        this.resources = res;
        this.defaultIndex = defaultIndex;
        this.resourceIds[0] = firstId;
        this.resourceIds[1] = secondId;
        this.resourceIds[2] = thirdId;
        this.resourceIds[3] = fourthId;
    }

    /**
     * Only indices 0 to 3 are accepted; any other value throws InvalidParameterException.
     */
    public final Bitmap getBitmap(int index) {
        if (index < 0 || index >= this.count) {
            throw new InvalidParameterException();
        }

        int resId = this.resourceIds[index];
        return this.decodeResource(resId);
    }

    /**
     * Decodes any resource id given, without checking it against the stored ids.
     */
    final Bitmap decodeResource(int number) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        return BitmapFactory.decodeResource(this.resources, number, options);
    }
}
