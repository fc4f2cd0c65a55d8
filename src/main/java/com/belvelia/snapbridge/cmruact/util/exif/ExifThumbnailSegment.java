/*
 * Serves the built segment as an image container. prepare builds the segment writer's buffers.
 * createBitmap returns the original bitmap held by ExifContext. getImageBytes joins the marker
 * part and the TIFF part into one array.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public final class ExifThumbnailSegment extends ImageContainer {
    ExifSegmentWriter segmentWriter = null;
    TiffHeaderWriter headerWriter = null;

    public ExifThumbnailSegment() {
        this.segmentWriter = new ExifSegmentWriter();
        this.headerWriter = new TiffHeaderWriter();
    }

    @Override
    protected final boolean prepare() {
        this.segmentWriter.build();
        return true;
    }

    @Override
    public final Bitmap createBitmap() {
        return ExifContext.getOriginal();
    }

    @Override
    public final byte[] getImageBytes() {
        // prepare must run first so both buffers exist; the total length must match the two parts,
        // or put overflows or leaves trailing zeros.
        this.imageBuffer = ByteBuffer.allocate(this.segmentWriter.totalLength());
        this.imageBuffer.put(this.segmentWriter.getExifBytes());
        this.imageBuffer.put(this.segmentWriter.getTiffBytes());
        byte[] image = this.imageBuffer.array();
        return image;
    }
}
