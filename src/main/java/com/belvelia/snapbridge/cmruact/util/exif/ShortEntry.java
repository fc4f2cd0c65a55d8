/*
 * IFD entry with type 3 from the byte constructor, type 8 otherwise; values are written
 * big-endian.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

import java.nio.ByteBuffer;

class ShortEntry extends IfdEntry {
    public ShortEntry(int tag, int count) {
        super(tag, (short) 8, count);
    }

    public ShortEntry(int tag, int count, byte dummy) {
        super(tag, (short) 3, count);
    }

    public final boolean writeShortValue(short value, int index) {
        // The index must be below count, and the value goes at index * byteSize; with
        // getByteSize() returning 2, index 3 writes bytes 6 and 7.
        if (index < 0 || this.count <= index) {
            return false;
        }
        short byteSize = getByteSize();
        int offset = index * byteSize;
        ByteBuffer bytes = ByteBuffer.allocate(byteSize);
        bytes.putShort(value);
        for (int i = 0; i < byteSize; i++) {
            this.data[offset + i] = bytes.get(i);
        }
        return true;
    }
}
