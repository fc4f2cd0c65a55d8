/*
 * Holds a command as a short code, a dataPhase int, int parameters and a byte payload; each setter
 * stores a copy and leaves the field as it was when given null.
 */
package com.belvelia.snapbridge.cmruact.utils.codec;

public final class PtpCommand {
    short code = 0;
    int dataPhase = 0x00000000;
    int[] params = null;
    byte[] data = null;

    public final void setParams(final int[] intArray) {
        if (intArray != null) {
            this.params = intArray.clone();
        }
    }

    public final void setData(final byte[] byteArray) {
        if (byteArray != null) {
            this.data = byteArray.clone();
        }
    }
}
