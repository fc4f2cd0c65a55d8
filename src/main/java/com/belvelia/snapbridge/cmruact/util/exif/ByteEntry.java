/*
 * An IFD entry of type 1 whose single bytes pass through convertByteOrder unchanged, whatever byte
 * order the context reports.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

final class ByteEntry extends IfdEntry {

    public ByteEntry(int tag, int count) {
        super(tag, (short) 1, count);
    }

    @Override
    protected final byte[] convertByteOrder(byte[] originData) {
        return originData;
    }
}
