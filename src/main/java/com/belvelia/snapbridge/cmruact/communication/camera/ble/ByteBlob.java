/*
 * Holds a private copy of the given array, so later writes to the source leave bytes unchanged.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.ble;

public final class ByteBlob {
    public byte[] bytes = null;

    public ByteBlob(byte[] source) {
        this.bytes = new byte[source.length];
        System.arraycopy(source, 0, this.bytes, 0, source.length);
    }
}
