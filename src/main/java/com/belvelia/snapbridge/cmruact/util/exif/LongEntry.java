/*
 * A type-4 entry. setLongValue stores an int in the first element, high byte first as ByteBuffer
 * does by default, so 2 becomes 00 00 00 02. It returns false only for a negative count.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

import java.nio.ByteBuffer;

final class LongEntry extends IfdEntry {

    public LongEntry(int tag, int count) {
        super(tag, (short) 4, count);
    }

    public final boolean setLongValue(int values) {
        if (this.count < 0) {
            return false;
        }

        short targetSize = this.getByteSize();

        ByteBuffer buffer = ByteBuffer.allocate(targetSize);
        buffer.putInt(values);

        int offset = targetSize * 0;

        for (int i = 0; i < targetSize; i++) {
            this.data[offset + i] = buffer.get(i);
        }

        return true;
    }
}
