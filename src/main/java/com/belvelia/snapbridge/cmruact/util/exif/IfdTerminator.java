/*
 * Undefined-type entry of 32 one-byte items holding a fixed binary record that is edited in place.
 * Each writer builds its value in a big-endian ByteBuffer and copies the bytes into data at a
 * fixed offset. Methods that take an index reject negative indices and any index whose index*16
 * reaches count.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

import java.nio.ByteBuffer;

final class IfdTerminator extends UndefinedEntry {
    public IfdTerminator() {
        super(45058, 32);
    }

    public final boolean writeShort(short value, int itemIndex) {
        // With count 32 only indices 0 and 1 pass: 1*16 = 16 < 32, while 2*16 = 32 fails.
        if (itemIndex < 0 || this.count <= itemIndex * 16) {
            return false;
        }
        // Example: index 1 writes bytes 14 and 15.
        int offset = itemIndex * 2 + 12;
        ByteBuffer bytes = ByteBuffer.allocate(2);
        bytes.putShort(value);
        for (int i = 0; i < 2; i++) {
            this.data[offset + i] = bytes.get(i);
        }
        return true;
    }

    public final boolean clearValue(int itemIndex) {
        if (itemIndex < 0 || this.count <= itemIndex * 16) {
            return false;
        }
        // Example: index 1 clears bytes 4 to 7.
        int offset = itemIndex * 4 + 0;
        ByteBuffer bytes = ByteBuffer.allocate(4);
        bytes.putInt(0);
        for (int i = 0; i < 4; i++) {
            this.data[offset + i] = bytes.get(i);
        }
        return true;
    }

    /**
     * Absolute position with no bounds check: an offset of 100 and item 1 give 100 + 16 + 4 = 120.
     */
    public final int entryOffset(int itemIndex) {
        return getOffset() + (itemIndex * 16) + 4;
    }

    public final boolean clearShortValue(int itemIndex) {
        if (itemIndex < 0 || this.count <= itemIndex * 16) {
            return false;
        }
        // Example: index 1 clears bytes 16 and 17.
        int offset = itemIndex * 2 + 14;
        ByteBuffer bytes = ByteBuffer.allocate(2);
        bytes.putShort((short) 0);
        for (int i = 0; i < 2; i++) {
            this.data[offset + i] = bytes.get(i);
        }
        return true;
    }

    /**
     * Zeroes bytes 8 to 11; fails only when count is zero or less.
     */
    public final boolean clearNextOffset() {
        if (this.count <= 0) {
            return false;
        }
        ByteBuffer bytes = ByteBuffer.allocate(4);
        bytes.putInt(0);
        for (int i = 0; i < 4; i++) {
            this.data[i + 8] = bytes.get(i);
        }
        return true;
    }
}
