/*
 * Decodes one property description packet: the code at 0, the data type at 2 and the get/set byte
 * at 4. A section chosen by the data type then reads the default value, current value, form flag
 * and form in that order, each continuing from where the last stopped. Every call replaces
 * defaultValue, currentValue and form with new objects before reading.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.parse;

import android.util.Log;

import java.io.UnsupportedEncodingException;

public final class PacketParser {
    public short propertyCode;
    public short dataType;
    public MediaRange defaultValue;
    public MediaRange currentValue;
    public byte formFlag;
    public CaptureStats form;
    public byte getSet;

    public final boolean parse(byte[] value) {
        DataSection wideSection;
        ByteReader byteReader = new ByteReader();
        this.defaultValue = new MediaRange();
        this.currentValue = new MediaRange();
        this.form = new CaptureStats();
        this.propertyCode = (short) ByteReader.readLittleEndian(value, 0, 2);
        this.dataType = (short) ByteReader.readLittleEndian(value, 2, 2);
        // Needs at least five bytes; the two reads above give 0 on short data, but this direct
        // index throws ArrayIndexOutOfBoundsException.
        this.getSet = value[4];
        switch (this.dataType) {
            // The type is signed, so -1 matches bytes FF FF.
            case -1:
                wideSection = new StringSection(this, value, byteReader);
                break;
            case 1:
            case 2:
                wideSection = new ByteSection(this, value, byteReader);
                break;
            case 3:
            case 4:
                wideSection = new ShortSection(this, value, byteReader);
                break;
            case 5:
            case 6:
                wideSection = new IntSection(this, value, byteReader);
                break;
            case 7:
            case 8:
                wideSection = new LongSection(this, value, byteReader);
                break;
            case 9:
            case 10:
                wideSection = new WideSection(this, value, byteReader);
                break;
            // Unlisted types, 0 included, read no values, which leaves the flag at byte 5.
            default:
                wideSection = new EmptySection(this, value, byteReader);
                break;
        }
        try {
            wideSection.readHeader();
            wideSection.readTrailer();
            wideSection.readFlag();
            switch (this.formFlag) {
                case 0:
                    // With flag 0 form is null, so callers must null-check it.
                    this.form = null;
                    return true;
                case 1:
                    wideSection.readGroups();
                    return true;
                case 2:
                    wideSection.readList();
                    return true;
                // Other flags keep the fresh CaptureStats, with zero limits and null lists.
                default:
                    return true;
            }
        } catch (UnsupportedEncodingException e) {
            Log.getStackTraceString(e);
            return false;
        }
    }
}
