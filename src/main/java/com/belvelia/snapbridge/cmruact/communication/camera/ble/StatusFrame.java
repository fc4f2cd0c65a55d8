/*
 * Reads a 17-byte frame from the buffer's position: a type byte, then eight bytes into firstBlock
 * and eight into secondBlock.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.ble;

import java.nio.ByteBuffer;

public final class StatusFrame {
    public byte[] firstBlock = new byte[8];
    public byte[] secondBlock = new byte[8];
    public byte type;

    public StatusFrame() {
    }

    /**
     * A short buffer is not caught here, unlike in CameraStatus, so the BufferUnderflowException
     * reaches the caller. The empty constructor leaves both blocks zeroed and type at 0.
     */
    public StatusFrame(ByteBuffer byteBuffer) {
        this.type = byteBuffer.get();
        int i = 0;
        while (true) {
            byte[] block = this.firstBlock;
            if (i >= block.length) {
                break;
            }
            block[i] = byteBuffer.get();
            i++;
        }
        int i2 = 0;
        while (true) {
            byte[] block = this.firstBlock;
            if (i2 >= block.length) {
                return;
            }
            this.secondBlock[i2] = byteBuffer.get();
            i2++;
        }
    }
}
