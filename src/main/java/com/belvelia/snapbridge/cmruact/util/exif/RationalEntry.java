/*
 * IFD entry of rational type: type 5 with the byte constructor, 10 otherwise. The writers fill the
 * first rational in place, numerator in bytes 0 to 3 and denominator in bytes 4 to 7, both
 * big-endian.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

import java.nio.ByteBuffer;

class RationalEntry extends IfdEntry {
    public RationalEntry(int tag, int count) {
        super(tag, (short) 10, count);
    }

    public RationalEntry(int tag, int count, byte dummy) {
        super(tag, (short) 5, count);
    }

    public final boolean writeResolution300() {
        if (this.count <= 0) {
            return false;
        }
        // getByteSize() * 0 is always 0, so only the first rational is written; count must be at
        // least one.
        int offset = getByteSize() * 0;
        ByteBuffer bytes = ByteBuffer.allocate(4);
        bytes.putInt(300);
        for (int i = 0; i < 4; i++) {
            this.data[offset + i] = bytes.get(i);
        }
        return true;
    }

    public final boolean writeDenominatorOne() {
        if (this.count <= 0) {
            return false;
        }
        int offset = (getByteSize() * 0) + 4;
        ByteBuffer bytes = ByteBuffer.allocate(4);
        bytes.putInt(1);
        for (int i = 0; i < 4; i++) {
            this.data[offset + i] = bytes.get(i);
        }
        return true;
    }
}
