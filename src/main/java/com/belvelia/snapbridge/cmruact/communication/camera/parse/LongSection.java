/*
 * Reads 8-byte little-endian values for data types 7 and 8: the default at bytes 5 to 12, the
 * current value at 13 to 20, the flag at 21, and form data from 22.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.parse;

import java.util.ArrayList;

final class LongSection extends AbstractSection {
    LongSection(PacketParser packetParser, byte[] data, ByteReader byteReader) {
        super(packetParser, data, byteReader, 8);
    }

    @Override
    public final void readHeader() {
        // Stored as a signed long, so unsigned values from 2^63 upward come out negative.
        this.parser.defaultValue.value = ByteReader.readLittleEndian(this.data, this.position, 8);
        this.position += this.valueSize;
    }

    @Override
    public final void readTrailer() {
        this.parser.currentValue.value = ByteReader.readLittleEndian(this.data, this.position, 8);
        this.position += this.valueSize;
    }

    @Override
    public final void readGroups() {
        // Minimum, maximum and step fill bytes 22 to 45, eight bytes each.
        this.parser.form.minimum = ByteReader.readLittleEndian(this.data, this.position, 8);
        this.position += this.valueSize;
        this.parser.form.maximum = ByteReader.readLittleEndian(this.data, this.position, 8);
        this.position += this.valueSize;
        this.parser.form.step = ByteReader.readLittleEndian(this.data, this.position, 8);
        this.position += this.valueSize;
    }

    @Override
    public final void readList() {
        // The 2-byte count at bytes 22 and 23 puts the first list value at 24.
        int readCount = readCount();
        ArrayList<Long> arrayList = new ArrayList<>();
        for (int i = 0; i < readCount; i++) {
            arrayList.add(Long.valueOf(ByteReader.readLittleEndian(this.data, this.position, 8)));
            this.position += this.valueSize;
        }
        this.parser.form.values = arrayList;
    }
}
