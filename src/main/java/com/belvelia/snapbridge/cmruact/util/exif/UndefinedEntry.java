/*
 * IFD entry of type 7 whose data is returned unchanged by convertByteOrder, since single bytes
 * have no order.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

class UndefinedEntry extends IfdEntry {
    public UndefinedEntry(int tag, int count) {
        super(tag, (short) 7, count);
    }

    @Override
    protected final byte[] convertByteOrder(byte[] original) {
        return original;
    }
}
