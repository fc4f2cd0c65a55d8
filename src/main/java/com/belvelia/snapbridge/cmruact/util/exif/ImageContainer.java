/*
 * Encodes an image as three byte sections. The first is a 2-byte JPEG start marker. The second is
 * the image bytes supplied by the subclass. The third is a thumbnail: the compressed bitmap from
 * its SOF offset to the end. encode must run first, because getLength, getExifBytes and
 * getThumbnailBytes read buffers that only encode fills.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import com.belvelia.snapbridge.cmruact.utils.MediaFileUtil;

public abstract class ImageContainer {

    protected ByteBuffer exifBuffer = null;
    protected ByteBuffer imageBuffer = null;
    protected ByteBuffer thumbnailBuffer = null;

    protected int state = -1;

    public final void reset() {
        this.state = 0;
    }

    public final int getLength() {
        // getImageBytes is called once in the check and again in the sum, so a subclass that
        // rebuilds its buffer there does so each time. After a failed encode, thumbnailBuffer is
        // null and this line throws.
        if ((null == this.exifBuffer.array()) || (null == getImageBytes()) || (null == this.thumbnailBuffer.array())) {
            return -1;
        }

        return this.exifBuffer.array().length + getImageBytes().length + this.thumbnailBuffer.array().length;
    }

    public final boolean encode() {
        this.exifBuffer = null;

        this.imageBuffer = null;

        this.thumbnailBuffer = null;

        this.exifBuffer = ByteBuffer.allocate(2);
        // exifBuffer holds only this marker, and its position is left at the end.
        this.exifBuffer.put(com.coremedia.iso.Hex.decodeHex("FFD8"));

        // The subclass prepares its image data before the bitmap is created and compressed.
        this.prepare();

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        BufferedOutputStream bis = new BufferedOutputStream(bos);

        MediaFileUtil.compressToSize(this.createBitmap(), bis);

        byte[] bs = bos.toByteArray();

        // A negative offset makes encode return false and leaves thumbnailBuffer null.
        int sofOffset = ImageUtils.findJpegSofOffset(bs);

        boolean ret = (sofOffset >= 0);

        if (true == ret) {
            // The thumbnail keeps the compressed bytes from the SOF offset to the end: 5000 bytes
            // with the SOF at 600 keep 4400.
            this.thumbnailBuffer = ByteBuffer.allocate(bs.length - sofOffset);
            this.thumbnailBuffer.order(ByteOrder.BIG_ENDIAN);
            this.thumbnailBuffer.put(bs, sofOffset, bs.length - sofOffset);
        }

        return (true == ret);
    }

    abstract boolean prepare();

    public abstract Bitmap createBitmap();

    public final byte[] getExifBytes() {
        return this.exifBuffer.array();
    }

    public abstract byte[] getImageBytes();

    public final byte[] getThumbnailBytes() {
        return this.thumbnailBuffer.array();
    }
}
