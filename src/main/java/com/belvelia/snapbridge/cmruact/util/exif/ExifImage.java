/*
 * Image container whose image bytes are the Exif header followed by the TIFF data built by its own
 * TiffWriter. Its bitmap is the preview held by ExifContext.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public final class ExifImage extends ImageContainer {

    TiffWriter tiffWriter = null;

    public ExifImage() {
        this.tiffWriter = new TiffWriter();
    }

    /**
     * Builds both writer sections. imageBuffer is only sized here; getImageBytes allocates and
     * fills it again.
     */
    @Override
    public final boolean prepare() {
        this.tiffWriter.build();

        byte[] exif = this.tiffWriter.getExifBytes();
        byte[] tiff = this.tiffWriter.getTiffBytes();

        this.imageBuffer = ByteBuffer.allocate(exif.length + tiff.length);

        return true;
    }

    @Override
    public final Bitmap createBitmap() {
    	return ExifContext.getPreview();
    }

    @Override
    public final byte[] getImageBytes() {
        // totalLength is -1 until the writer has been built, so prepare must run before this call.
        this.imageBuffer = ByteBuffer.allocate(this.tiffWriter.totalLength());
        this.imageBuffer.put(this.tiffWriter.getExifBytes());
        this.imageBuffer.put(this.tiffWriter.getTiffBytes());

        return this.imageBuffer.array();
    }
}
