/*
 * Decodes a capabilities packet in one forward pass: three fixed fields at offsets 0, 2 and 6, a
 * counted string at 8, a 2-byte mode, five counted 16-bit arrays and four counted strings. Each
 * read starts at the offset the previous read returned. One ByteReader is shared, so each field is
 * copied from text or values right after its read. Only UnsupportedEncodingException turns into
 * false.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.parse;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public final class DeviceCapabilities {
    public short standardVersion;
    public int vendorExtensionId;
    public short vendorExtensionVersion;
    public String vendorExtensionDesc;
    public short functionalMode;
    public ArrayList<Short> operationsSupported;
    public ArrayList<Short> eventsSupported;
    public ArrayList<Short> devicePropertiesSupported;
    public ArrayList<Short> captureFormats;
    public ArrayList<Short> imageFormats;
    public String manufacturer;
    public String model;
    public String deviceVersion;
    public String serialNumber;

    public final boolean parse(byte[] value) {
        try {
            ByteReader byteReader = new ByteReader();
            this.standardVersion = (short) ByteReader.readLittleEndian(value, 0, 2);
            this.vendorExtensionId = (int) ByteReader.readLittleEndian(value, 2, 4);
            this.vendorExtensionVersion = (short) ByteReader.readLittleEndian(value, 6, 2);
            int descEnd = byteReader.readString(value, 8);
            this.vendorExtensionDesc = byteReader.text;
            // The mode follows the description directly: an empty description (count byte 0) ends
            // at 9, so the mode is bytes 9 to 10 and the operations array starts at 11.
            this.functionalMode = (short) ByteReader.readLittleEndian(value, descEnd, 2);
            int operationsEnd = byteReader.readShortArray(value, descEnd + 2);
            this.operationsSupported = byteReader.values;
            for (int i = 0; i < byteReader.values.size(); i++) {
                new StringBuilder("[SupportedCode: Operation] 0x").append(Integer.toHexString(byteReader.values.get(i).shortValue() & 65535));
            }
            // Each array begins where the previous one ended: 4 count bytes plus 2 bytes per
            // value.
            int eventsEnd = byteReader.readShortArray(value, operationsEnd);
            this.eventsSupported = byteReader.values;
            for (int i2 = 0; i2 < byteReader.values.size(); i2++) {
                new StringBuilder("[SupportedCode: Event] 0x").append(Integer.toHexString(byteReader.values.get(i2).shortValue() & 65535));
            }
            int propertiesEnd = byteReader.readShortArray(value, eventsEnd);
            this.devicePropertiesSupported = byteReader.values;
            for (int i3 = 0; i3 < byteReader.values.size(); i3++) {
                new StringBuilder("[SupportedCode: Property] 0x").append(Integer.toHexString(byteReader.values.get(i3).shortValue() & 65535));
            }
            int captureFormatsEnd = byteReader.readShortArray(value, propertiesEnd);
            this.captureFormats = byteReader.values;
            int imageFormatsEnd = byteReader.readShortArray(value, captureFormatsEnd);
            this.imageFormats = byteReader.values;
            // With too few bytes left, readShortArray and readString return their offset unchanged
            // and keep the previous values or text, so a short packet can repeat an earlier field
            // from here on.
            int manufacturerEnd = byteReader.readString(value, imageFormatsEnd);
            this.manufacturer = byteReader.text;
            int modelEnd = byteReader.readString(value, manufacturerEnd);
            this.model = byteReader.text;
            int deviceVersionEnd = byteReader.readString(value, modelEnd);
            this.deviceVersion = byteReader.text;
            byteReader.readString(value, deviceVersionEnd);
            this.serialNumber = byteReader.text;
            // true only means no encoding error occurred; it is not a length check.
            return true;
        } catch (UnsupportedEncodingException e) {
            Log.getStackTraceString(e);
            return false;
        }
    }
}
