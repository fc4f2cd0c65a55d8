/*
 * Reads one byte at the buffer's current position and advances the position by one.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.ble;

import java.nio.ByteBuffer;

public final class ByteField {
    public byte value;

    public ByteField(ByteBuffer byteBuffer) {
        this.value = byteBuffer.get();
    }
}
