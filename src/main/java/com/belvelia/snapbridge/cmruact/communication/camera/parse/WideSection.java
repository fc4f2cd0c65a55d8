/*
 * Reads 16-byte values for data types 9 and 10, splitting each into value (the first 8 bytes) and
 * highValue (the last 8), both as little-endian longs. The default is at bytes 5 to 20, the
 * current value at 21 to 36, the flag at 37, and the form from 38.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.parse;

import java.util.ArrayList;

final class WideSection extends AbstractSection {
    WideSection(PacketParser packetParser, byte[] data, ByteReader byteReader) {
        super(packetParser, data, byteReader, 16);
    }

    @Override
    public final void readHeader() {
        // Size 16 makes readLittleEndian skip 8 bytes, while size 8 reads from the start, so both
        // halves come from the same position before it advances by 16.
        this.parser.defaultValue.highValue = ByteReader.readLittleEndian(this.data, this.position, 16);
        this.parser.defaultValue.value = ByteReader.readLittleEndian(this.data, this.position, 8);
        this.position += this.valueSize;
    }

    @Override
    public final void readTrailer() {
        this.parser.currentValue.highValue = ByteReader.readLittleEndian(this.data, this.position, 16);
        this.parser.currentValue.value = ByteReader.readLittleEndian(this.data, this.position, 8);
        this.position += this.valueSize;
    }

    @Override
    public final void readGroups() {
        // Minimum, maximum and step fill bytes 38 to 85, sixteen bytes each.
        this.parser.form.minimumHigh = ByteReader.readLittleEndian(this.data, this.position, 16);
        this.parser.form.minimum = ByteReader.readLittleEndian(this.data, this.position, 8);
        this.position += this.valueSize;
        this.parser.form.maximumHigh = ByteReader.readLittleEndian(this.data, this.position, 16);
        this.parser.form.maximum = ByteReader.readLittleEndian(this.data, this.position, 8);
        this.position += this.valueSize;
        this.parser.form.stepHigh = ByteReader.readLittleEndian(this.data, this.position, 16);
        this.parser.form.step = ByteReader.readLittleEndian(this.data, this.position, 8);
        this.position += this.valueSize;
    }

    @Override
    public final void readList() {
        // values and valuesHigh grow together, so index i in each holds the two halves of the same
        // element.
        int readCount = readCount();
        ArrayList<Long> arrayList = new ArrayList<>();
        ArrayList<Long> arrayList2 = new ArrayList<>();
        for (int i = 0; i < readCount; i++) {
            arrayList2.add(Long.valueOf(ByteReader.readLittleEndian(this.data, this.position, 16)));
            arrayList.add(Long.valueOf(ByteReader.readLittleEndian(this.data, this.position, 8)));
            this.position += this.valueSize;
        }
        this.parser.form.values = arrayList;
        this.parser.form.valuesHigh = arrayList2;
    }
}
