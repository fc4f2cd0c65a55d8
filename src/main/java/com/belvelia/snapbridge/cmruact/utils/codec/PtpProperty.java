/*
 * Decodes a little-endian record from a byte array: parse reads a 16-bit flags field, a 16-bit
 * dataType, a mode byte, two values of that type, a format byte and, for format 1 or 2, a run of
 * values into arrayData. Every value goes through readValue, whose width and result type depend
 * only on dataType, so dataType must be set before any value is read. readInt and writeValue move
 * one scalar of types 0x0001 to 0x0006 between a caller's buffer and an int, and getDataSize gives
 * its width.
 */
package com.belvelia.snapbridge.cmruact.utils.codec;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public final class PtpProperty {
    private char headerFlags = 0x0000;
    public char dataType = 0x0000;
    private byte mode = 0x00;
    private byte[] valueBytes = null;
    private String valueString = null;
    private byte[] extraBytes = null;
    private String extraString = null;
    public byte formatCode = 0x00;
    public byte[] arrayData = null;
    public char arrayCount = 0x0000;

    /**
     * Format 1 reads exactly this many values, and parse copies it into arrayCount.
     */
    private final char fixedCount = 0x0003;

    /**
     * Reads count values with readValue and joins their bytes in order, turning strings into
     * UTF-16LE bytes with the trailing zero char included; a count of 0 returns null.
     */
    private byte[] readArray(final ByteBuffer buf, final int count) {

        byte[] result = null;
        byte[] tempArray = null;
        int i;
        for (i = 0; i < count; i++) {

            // Because the bytes so far move to tempArray and result is cleared here, a null value
            // at any step makes the method return null, not only a null at the first step.
            if (result != null) {
                tempArray = result.clone();
                result = null;
            }

            Object tempObject = this.readValue(buf);
            byte[] tempValue = (tempObject instanceof String)
                    ? ((String) tempObject).getBytes(StandardCharsets.UTF_16LE) : (byte[]) tempObject;

            // !!! NULL VALUE CAN BREAK LOOP IMMEDIATELY
            if (tempValue == null) {
                break;
            }

            if (tempArray == null) {
                result = new byte[tempValue.length];
                System.arraycopy(tempValue, 0, result, 0, tempValue.length);

            } else {
                result = new byte[tempValue.length + tempArray.length];
                System.arraycopy(tempArray, 0, result, 0, tempArray.length);
                System.arraycopy(tempValue, 0, result, tempArray.length, tempValue.length);
            }
        }
        return result;
    }

    /**
     * Returns a new byte[] for types 0x0001 to 0x000a and 0x4001 to 0x400a, a String for 0xFFFF,
     * and null otherwise; any other type consumes no bytes.
     */
    private Object readValue(final ByteBuffer buf) {

        byte[] result = null;
        String strResult = null;

        if ((this.dataType > 0x0000) && (this.dataType <= 0x000a)) {

            int txSize = 0;

            switch (this.dataType) {
                case 0x0001:
                case 0x0002:
                    txSize = 1;
                    break;
                case 0x0003:
                case 0x0004:
                    txSize = 2;
                    break;
                case 0x0005:
                case 0x0006:
                    txSize = 4;
                    break;
                case 0x0007:
                case 0x0008:
                    txSize = 8;
                    break;
                case 0x0009:
                case 0x000a:
                    txSize = 16;
                    break;
                default:
            }

            result = new byte[txSize];
            for (int i = 0; i < txSize; i++) {
                result[i] = (byte) buf.get();
            }

        } else if ((this.dataType >= 0x4001) && (this.dataType <= 0x400a)) {
            // FOR VAR TYPES
            int txCount = buf.getInt();
            int elementSize = 1;

            switch (this.dataType) {
                case 0x4001:
                case 0x4002:
                    elementSize = 1;
                    break;
                case 0x4003:
                case 0x4004:
                    elementSize = 2;
                    break;
                case 0x4005:
                case 0x4006:
                    elementSize = 4;
                    break;
                case 0x4007:
                case 0x4008:
                    elementSize = 8;
                    break;
                case 0x4009:
                case 0x400a:
                    elementSize = 16;
                    break;
                default:
            }

            // Dividing before multiplying keeps txCount * elementSize from overflowing and within
            // the bytes left; e.g. type 0x4004 with count 3 and 5 bytes left throws, since 3 > 5 /
            // 2 = 2.
            if (txCount < 0 || txCount > buf.remaining() / elementSize) {
                throw new BufferUnderflowException();
            }
            txCount *= elementSize;

            result = new byte[txCount];
            for (int i = 0; i < txCount; i++) {
                result[i] = (byte) buf.get();
            }

        } else if (this.dataType == 0xFFFF) {
            // FOR STRINGS
            byte tempCount = (byte) buf.get();
            char[] tempChars;
            int i;
            if (tempCount != 0) {
                // The length byte is read unsigned and counts 2-byte chars; one extra zero slot is
                // added, so a count of 3 consumes 7 bytes and gives a String of length 4. A count
                // of 0 returns null.
                tempChars = new char[(tempCount & 0x000000ff) + 1];
                for (i = 0; i < (tempCount & 0x000000ff); i++) {
                    tempChars[i] = (char) buf.getChar();
                }
                tempChars[i] = (char) 0x0000;
                strResult = String.valueOf(tempChars);
            }
        }

        if (result != null) {
            return result;
        } else if (strResult != null) {
            return strResult;
        }

        return null;
    }

    /**
     * Returns 0 for every type other than 0x0001 to 0x0006, including the 8- and 16-byte types
     * that readValue accepts.
     */
    public final int getDataSize() {
        int size;
        size = 0;
        switch (this.dataType) {
            case 0x0001:
            case 0x0002:
                size = 1;
                break;
            case 0x0003:
            case 0x0004:
                size = 2;
                break;
            case 0x0005:
            case 0x0006:
                size = 4;
                break;
            default:
        }
        return size;
    }

    public final int readInt(final ByteBuffer buf) {

        int temp;

        switch (dataType) {
            case 0x0001:
            case 0x0002:
                // Both 0x0001 and 0x0002 sign-extend, so byte 0xFF gives -1; only 0x0004 is
                // unsigned, giving 65535 for 0xFFFF where 0x0003 gives -1.
                temp = (byte) buf.get();
                break;
            case 0x0003:
                temp = (short) buf.getShort();
                break;
            case 0x0004:
                temp = (char) buf.getChar();
                break;
            case 0x0005:
            case 0x0006:
                temp = buf.getInt();
                break;
            // Strings and unknown types return a fixed value and consume no bytes.
            case 0xffff:
                temp = 0x00010001;
                break;
            default:
                temp = 0x00010000;
        }

        return temp;
    }

    /**
     * Keeps only the low bytes for the type, in the caller's buffer order; e.g. 0x1234 with type
     * 0x0001 writes 0x34. Other types write nothing.
     */
    public final void writeValue(final int data, final ByteBuffer buf) {
        switch (dataType) {
            case 0x0001:
            case 0x0002:
                buf.put((byte) data);
                break;
            case 0x0003:
                buf.putShort((short) data);
                break;
            case 0x0004:
                buf.putChar((char) data);
                break;
            case 0x0005:
            case 0x0006:
                buf.putInt(data);
                break;
            default:
        }
    }

    public final void parse(final byte[] buf) {

        Object temp;

        // PLACE BUFFER
        final ByteBuffer byteBuffer = ByteBuffer.wrap(buf);
        // This must come before the first getChar, because a wrapped buffer starts big-endian.
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        // FORM TYPES PROPERLY
        headerFlags = (char) byteBuffer.getChar();
        dataType = (char) byteBuffer.getChar();

        // GET OTHER DATUM
        mode = (byte) byteBuffer.get();

        // READ EACH VALUE
        if (dataType == 0xffff) {
            // Fields are assigned only on a non-null read, so reusing an instance can keep values
            // from an earlier parse; type 0xFFFF fills only the string fields, and any other type
            // fills only the byte fields.
            temp = this.readValue(byteBuffer);

            if (temp != null) {
                valueString = new String((String) temp);
            }
        } else {

            temp = this.readValue(byteBuffer);

            if (temp != null) {
                valueBytes = ((byte[]) temp).clone();
            }
        }

        if (dataType == 0xffff) {
            temp = this.readValue(byteBuffer);

            if (temp != null) {
                extraString = new String((String) temp);
            }
        } else {
            temp = this.readValue(byteBuffer);

            if (temp != null) {
                extraBytes = ((byte[]) temp).clone();
            }
        }

        // READ OTHER DATA
        formatCode = (byte) byteBuffer.get();

        // READ ARRAY DATA
        if (formatCode == 0) {
            // arrayCount keeps whatever an earlier parse left.
            arrayData = null;

        } else if (formatCode == 2) {
            // Format 2 reads its count, up to 65535, from the data; a format byte other than 0, 1
            // or 2 leaves arrayData and arrayCount unchanged.
            arrayCount = (char) byteBuffer.getChar();

            temp = this.readArray(byteBuffer, arrayCount);

            if (temp != null) {
                arrayData = ((byte[]) temp).clone();
            }

        } else if (formatCode == 1) {
            arrayCount = fixedCount;

            temp = this.readArray(byteBuffer, fixedCount);

            if (temp != null) {
                arrayData = ((byte[]) temp).clone();
            }
        }
    }
}
