/*
 * Base for a builder that produces two byte sections, an Exif header buffer and a TIFF buffer.
 * build fills them by calling the subclass's buildExif and buildTiff. Callers read the results
 * with getExifBytes, getTiffBytes and totalLength. Those reads only work after build has filled
 * both buffers: before that, the getters throw and totalLength reports -1.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class ByteSection {

    protected ByteBuffer exifBuffer = null;
    protected ByteBuffer tiffBuffer = null;

    /**
     * Writes value into tiffBuffer low byte first, so 0x12345678 becomes 78 56 34 12. Only the
     * start offset is range-checked, so the caller must leave four bytes of room.
     */
    protected final void putIntAt(int offset, int value) {
        if ((offset < 0) || (offset >= this.tiffBuffer.array().length)) {
            return;
        }

        ByteBuffer tmp = ByteBuffer.allocate(4);
        tmp.order(ByteOrder.BIG_ENDIAN);

        tmp.putInt(value);

        for (int i = 0; i < 4; i++) {
            this.tiffBuffer.put(offset + i, tmp.get(3 - i));
        }
    }

    /**
     * Writes value into exifBuffer high byte first, so 0x0102 becomes 01 02. A start offset
     * outside the array makes the call do nothing.
     */
    protected final void putShortAt(int offset, short value) {
        if ((offset < 0) || (offset >= this.exifBuffer.array().length)) {
            return;
        }

        ByteBuffer tmp = ByteBuffer.allocate(2);
        tmp.order(ByteOrder.BIG_ENDIAN);

        tmp.putShort(value);

        for (int i = 0; i < 2; i++) {
            this.exifBuffer.put(offset + i, tmp.get(i));
        }
    }

    protected abstract boolean buildTiff();

    protected abstract boolean buildExif();

    /**
     * Exif is built before TIFF. Both results are ignored, and true is always returned.
     */
    public final boolean build() {
        this.buildExif();
        this.buildTiff();

        return true;
    }

    public final int totalLength() {
        if ((null == this.exifBuffer) || (null == this.tiffBuffer)) {
            return -1;
        }

        return this.exifBuffer.array().length + this.tiffBuffer.array().length;
    }

    public final byte[] getExifBytes() {
        return this.exifBuffer.array();
    }

    public final byte[] getTiffBytes() {
        return this.tiffBuffer.array();
    }
}
