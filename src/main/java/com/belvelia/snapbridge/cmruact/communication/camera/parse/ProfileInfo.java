/*
 * Decodes a storage description packet: three 2-byte fields at 0, 2 and 4, two 8-byte sizes at 6
 * and 14, a 4-byte count at 22, a flag byte at 26 and a counted description string at 27.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.parse;

import android.util.Log;

import java.io.UnsupportedEncodingException;

public final class ProfileInfo {
    public short storageType;
    public short filesystemType;
    public short accessCapability;
    public long maxCapacity;
    public long freeSpaceInBytes;
    public int freeSpaceInImages;
    public byte storageFlag;
    public String description;

    public final boolean parse(byte[] value) {
        try {
            ByteReader byteReader = new ByteReader();
            this.storageType = (short) ByteReader.readLittleEndian(value, 0, 2);
            this.filesystemType = (short) ByteReader.readLittleEndian(value, 2, 2);
            this.accessCapability = (short) ByteReader.readLittleEndian(value, 4, 2);
            // Read as signed longs, so a size with all bits set comes out as -1.
            this.maxCapacity = ByteReader.readLittleEndian(value, 6, 8);
            this.freeSpaceInBytes = ByteReader.readLittleEndian(value, 14, 8);
            this.freeSpaceInImages = (int) ByteReader.readLittleEndian(value, 22, 4);
            // This is a direct index, so fewer than 27 bytes throws here.
            this.storageFlag = value[26];
            byteReader.readString(value, 27);
            this.description = byteReader.text;
            return true;
        } catch (UnsupportedEncodingException e) {
            Log.getStackTraceString(e);
            return false;
        }
    }
}
