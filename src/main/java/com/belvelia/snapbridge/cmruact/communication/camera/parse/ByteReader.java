/*
 * Static helpers decode fixed-size integers at an offset. Two instance methods read counted UTF-16
 * strings and counted 16-bit arrays, return the offset just past what they read, and leave the
 * result in text or values. One reader is reused across many calls, so callers copy text or values
 * before the next read overwrites them.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.parse;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public final class ByteReader {
    public String text;
    public ArrayList<Short> values;

    public static long readLittleEndian(byte[] data, int offset, int size) {
        // Too few bytes gives 0 instead of an exception, so a caller cannot tell a short packet
        // from a stored zero.
        if (data.length < offset + size) {
            return 0;
        }
        switch (size) {
            case 2:
                // getShort and getInt sign-extend into the long: bytes 00 80 give -32768, not
                // 32768.
                return ByteBuffer.wrap(data, offset, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();
            case 4:
                return ByteBuffer.wrap(data, offset, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
            case 16:
                // a 16-byte value yields its upper 8 bytes
                offset += 8;
                // fall through
            case 8:
                return ByteBuffer.wrap(data, offset, 8).order(ByteOrder.LITTLE_ENDIAN).getLong();
            default:
                return 0;
        }
    }

    public static long readBigEndian(byte[] data, int offset, int size) {
        if (data.length < offset + size) {
            return 0;
        }
        switch (size) {
            case 2:
                return ByteBuffer.wrap(data, offset, 2).order(ByteOrder.BIG_ENDIAN).getShort();
            case 4:
                return ByteBuffer.wrap(data, offset, 4).order(ByteOrder.BIG_ENDIAN).getInt();
            case 16:
                // a 16-byte value yields its upper 8 bytes, stored first in big-endian order
            case 8:
                return ByteBuffer.wrap(data, offset, 8).order(ByteOrder.BIG_ENDIAN).getLong();
            default:
                return 0;
        }
    }

    // Reads a UTF-16LE string prefixed by its character count (terminator included).
    public final int readString(byte[] data, int offset) throws UnsupportedEncodingException {
        if (data.length <= offset) {
            // Nothing is read and text keeps its previous value.
            return offset;
        }
        // The count byte is unsigned and includes the terminator: 3 means two characters, and 0
        // gives -1, which is handled as empty.
        short length = (short) ((data[offset] & 255) - 1);
        if (length > 0) {
            int byteCount = length * 2;
            byte[] swapped = new byte[byteCount];
            int index = 0;
            // Each pair is copied high byte first, so the plain UTF-16 decoder, which reads
            // big-endian when there is no byte order mark, gets the characters in order.
            for (int i = 0; i < byteCount; i += 2) {
                for (int k = 1; k >= 0; k--) {
                    swapped[index] = data[offset + i + k + 1];
                    index++;
                }
            }
            this.text = new String(swapped, "UTF-16");
            this.text = new String(this.text.getBytes("UTF-8"), "UTF-8");
        } else {
            this.text = "";
        }
        // Skips the count byte and every character including the 2-byte terminator: count 3
        // returns offset + 7, and count 0 returns offset + 1.
        return offset + 1 + (length + 1) * 2;
    }

    // Reads a 32-bit count followed by that many 16-bit values.
    public final int readShortArray(byte[] data, int offset) {
        ArrayList<Short> list = new ArrayList<>();
        // On this early return values keeps what the previous call stored, or null on a new
        // reader.
        if (offset < 0 || data.length - offset < 4) {
            return offset;
        }
        long count = 0;
        for (int i = 3; i >= 0; i--) {
            count = (count << 8) + ((long) (data[offset + i] & 255));
        }
        int position = offset + 4;
        long available = (data.length - position) / 2;
        // Clamps to the whole pairs left: a 10-byte array read at offset 0 has room for 3 values
        // after the count, so a count of 100 reads 3.
        if (count > available) {
            count = available;
        }
        short value = 0;
        for (int i = 0; ((long) i) < count; i++) {
            for (int k = 1; k >= 0; k--) {
                value = (short) ((value << 8) + (data[position + k] & 255));
            }
            list.add(Short.valueOf(value));
            position += 2;
        }
        this.values = list;
        return position;
    }
}
