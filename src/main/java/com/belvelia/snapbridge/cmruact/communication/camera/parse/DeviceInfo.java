/*
 * Decodes an object description packet: fifteen little-endian fields packed back to back from
 * offset 0 to 51, then three counted strings chained by the offsets readString returns, then a
 * single byte. Returns false when that last byte is missing or the string encoding is unsupported.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.parse;

import android.util.Log;

import java.io.UnsupportedEncodingException;

public final class DeviceInfo {
    public int storageId;
    public short objectFormat;
    public short protectionStatus;
    public int compressedSize;
    public short thumbFormat;
    public int thumbCompressedSize;
    public int thumbPixWidth;
    public int thumbPixHeight;
    public int imagePixWidth;
    public int imagePixHeight;
    public int imageBitDepth;
    public int parentObject;
    public short associationType;
    public int associationDesc;
    public int sequenceNumber;
    public String fileName;
    public String captureDate;
    public String modificationDate;
    public byte keywordsLength;

    public final boolean parse(byte[] value) {
        try {
            ByteReader byteReader = new ByteReader();
            // 4-byte fields go through getInt, so FF FF FF FF becomes -1 rather than 4294967295.
            this.storageId = (int) ByteReader.readLittleEndian(value, 0, 4);
            this.objectFormat = (short) ByteReader.readLittleEndian(value, 4, 2);
            this.protectionStatus = (short) ByteReader.readLittleEndian(value, 6, 2);
            this.compressedSize = (int) ByteReader.readLittleEndian(value, 8, 4);
            this.thumbFormat = (short) ByteReader.readLittleEndian(value, 12, 2);
            this.thumbCompressedSize = (int) ByteReader.readLittleEndian(value, 14, 4);
            this.thumbPixWidth = (int) ByteReader.readLittleEndian(value, 18, 4);
            this.thumbPixHeight = (int) ByteReader.readLittleEndian(value, 22, 4);
            this.imagePixWidth = (int) ByteReader.readLittleEndian(value, 26, 4);
            this.imagePixHeight = (int) ByteReader.readLittleEndian(value, 30, 4);
            this.imageBitDepth = (int) ByteReader.readLittleEndian(value, 34, 4);
            this.parentObject = (int) ByteReader.readLittleEndian(value, 38, 4);
            this.associationType = (short) ByteReader.readLittleEndian(value, 42, 2);
            this.associationDesc = (int) ByteReader.readLittleEndian(value, 44, 4);
            this.sequenceNumber = (int) ByteReader.readLittleEndian(value, 48, 4);
            // The name's count byte sits at 52, right after sequenceNumber at 48 to 51.
            int fileNameEnd = byteReader.readString(value, 52);
            this.fileName = byteReader.text;
            int captureDateEnd = byteReader.readString(value, fileNameEnd);
            this.captureDate = byteReader.text;
            // Each string takes 1 + 2 × count bytes, so the positions of the date strings move
            // with the name's length.
            int modificationDateEnd = byteReader.readString(value, captureDateEnd);
            this.modificationDate = byteReader.text;
            // Fields already decoded stay set after this false return.
            if (value.length <= modificationDateEnd) {
                return false;
            }
            // Kept as a signed byte, so 0x80 and above read as negative.
            this.keywordsLength = value[modificationDateEnd];
            return true;
        } catch (UnsupportedEncodingException e) {
            Log.getStackTraceString(e);
            return false;
        }
    }
}
