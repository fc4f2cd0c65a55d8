/*
 * Undefined entry with tag 44 and a count of 206. setFirstFourBytes copies the first four bytes of
 * buffer into data without conversion, so buffer needs at least four bytes.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

final class VendorEntry extends UndefinedEntry {

    public VendorEntry() {
        super(44, 206);
    }

    public final boolean setFirstFourBytes(byte[] buffer) {
        for (int i = 0; i < 4; i++) {
            this.data[i] = buffer[i];
        }

        return true;
    }
}
