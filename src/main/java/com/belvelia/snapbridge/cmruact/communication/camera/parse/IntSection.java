/*
 * Reads 4-byte little-endian signed values for data types 5 and 6: the default at bytes 5 to 8,
 * the current value at 9 to 12, the flag at 13, and form data from 14.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.parse;

import java.util.ArrayList;

final class IntSection extends AbstractSection {
    IntSection(PacketParser packetParser, byte[] data, ByteReader byteReader) {
        super(packetParser, data, byteReader, 4);
    }

    @Override
    public final void readHeader() {
        // The int cast sign-extends, so FF FF FF FF stores -1.
        this.parser.defaultValue.value = (long) ((int) ByteReader.readLittleEndian(this.data, this.position, 4));
        this.position += this.valueSize;
    }

    @Override
    public final void readTrailer() {
        this.parser.currentValue.value = (long) ((int) ByteReader.readLittleEndian(this.data, this.position, 4));
        this.position += this.valueSize;
    }

    @Override
    public final void readGroups() {
        // Minimum, maximum and step fill bytes 14 to 25, four bytes each.
        this.parser.form.minimum = (long) ((int) ByteReader.readLittleEndian(this.data, this.position, 4));
        this.position += this.valueSize;
        this.parser.form.maximum = (long) ((int) ByteReader.readLittleEndian(this.data, this.position, 4));
        this.position += this.valueSize;
        this.parser.form.step = (long) ((int) ByteReader.readLittleEndian(this.data, this.position, 4));
        this.position += this.valueSize;
    }

    @Override
    public final void readList() {
        int readCount = readCount();
        ArrayList<Long> arrayList = new ArrayList<>();
        for (int i = 0; i < readCount; i++) {
            // No cast is needed here: readLittleEndian already sign-extends the 4-byte read,
            // giving the same numbers as the fields above.
            arrayList.add(Long.valueOf(ByteReader.readLittleEndian(this.data, this.position, 4)));
            this.position += this.valueSize;
        }
        this.parser.form.values = arrayList;
    }
}
