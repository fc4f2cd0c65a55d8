/*
 * Decodes a 102-byte camera status record. It holds a bit byte, 32 key bytes, 64 block bytes, a
 * version byte and a 4-byte counter.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.ble;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public final class CameraStatus {
    public IntHolder counter;
    public SecureBlock keyInfo;
    public boolean powerOn;
    public boolean ready;

    public CameraStatus() {
    }

    public CameraStatus(ByteBuffer byteBuffer) {
        try {
            byte bits = byteBuffer.get();
            // Bit 0 sets powerOn and bit 1 sets ready. A first byte of 0x03 sets both flags, and
            // 0x02 sets only ready.
            this.powerOn = (bits & 1) > 0;
            this.ready = ((bits & 2) >> 1) > 0;
            this.keyInfo = new SecureBlock();
            for (int i = 0; i < this.keyInfo.keyPart.length; i++) {
                this.keyInfo.keyPart[i] = byteBuffer.get();
            }
            for (int i2 = 0; i2 < this.keyInfo.keyBlock.length; i2++) {
                this.keyInfo.keyBlock[i2] = byteBuffer.get();
            }
            this.keyInfo.version = byteBuffer.get();
            this.counter = new IntHolder();
            this.counter.value = byteBuffer.getInt();
        } catch (BufferUnderflowException e) {
            this.powerOn = false;
            this.ready = false;
        }
    }
}
