package com.belvelia.snapbridge.cmruact.utils.codec;

public final class PtpCommand {
    short count = 0;
    int flags = 0x00000000;
    int[] ints = null;
    byte[] bytes = null;

    /**
     * Stores a copy; a null argument leaves the current array in place.
     */
    public final void setInts(final int[] intArray) {
        if (intArray != null) {
            this.ints = intArray.clone();
        }
    }

    public final void setBytes(final byte[] byteArray) {
        if (byteArray != null) {
            this.bytes = byteArray.clone();
        }
    }
}
