/*
 * 32-byte undefined-type entry whose first ten bytes form a header, and each method writes one
 * field in place. The fields are a 4-byte signature, two single bytes set to zero and two 16-bit
 * fields set to all ones.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

import java.nio.ByteBuffer;

final class MakerNoteHeader extends UndefinedEntry {
    public MakerNoteHeader() {
        super(75, 32);
    }

    public final boolean writeSignature(String signature) {
        // Uses the platform default charset and copies exactly four bytes; a shorter encoding
        // throws ArrayIndexOutOfBoundsException and a longer one is cut.
        byte[] chars = signature.getBytes();
        for (int i = 0; i < 4; i++) {
            this.data[i + 0] = chars[i];
        }
        return true;
    }

    public final boolean clearReservedByte() {
        this.data[4] = 0;
        return true;
    }

    public final boolean clearFlagByte() {
        this.data[5] = 0;
        return true;
    }

    public final boolean setUnusedShortA() {
        ByteBuffer bytes = ByteBuffer.allocate(2);
        // -1 as a short is 0xFFFF, stored big-endian in bytes 6 and 7.
        bytes.putShort((short) -1);
        for (int i = 0; i < 2; i++) {
            this.data[i + 6] = bytes.get(i);
        }
        return true;
    }

    public final boolean setUnusedShortB() {
        ByteBuffer bytes = ByteBuffer.allocate(2);
        bytes.putShort((short) -1);
        for (int i = 0; i < 2; i++) {
            this.data[i + 8] = bytes.get(i);
        }
        return true;
    }
}
