/*
 * Short entry with tag 158 and a count of 10 that appends each value into the first slot whose two
 * bytes are both zero.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

final class TransferFunctionEntry extends ShortEntry {

    public TransferFunctionEntry() {
        super(158, 10, (byte) 0);
    }

    public final boolean appendValue(short value) {
        int index;

        // Find the first empty (zero) slot
        for (index = 0; index < (super.getCount() * super.getByteSize()); index++) {
            // A stored value of 0 looks like an empty slot, so the next append overwrites it; with
            // slots holding 5, 7, 0, the value goes to index 2.
            if ((0 == this.data[index * 2]) && (0 == this.data[index * 2 + 1])) {
                break;
            }
        }

        return this.writeShortValue(value, index);
    }
}
