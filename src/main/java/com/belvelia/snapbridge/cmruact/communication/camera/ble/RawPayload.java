/*
 * The empty constructor leaves bytes null. The other constructor stores a private copy of the
 * source.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.ble;

public final class RawPayload {
    public byte[] bytes = null;

    public RawPayload() {
    }

    public RawPayload(byte[] source) {
        this.bytes = new byte[source.length];
        System.arraycopy(source, 0, this.bytes, 0, source.length);
    }
}
