/*
 * An IFD entry of type 2 whose bytes are stored and emitted exactly as given, with no byte-order
 * conversion.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

class AsciiEntry extends IfdEntry {

    public AsciiEntry(int tag, int count) {
        super(tag, (short) 2, count);
    }

    @Override
    protected final byte[] convertByteOrder(byte[] originData) {
        return originData;
    }
}
