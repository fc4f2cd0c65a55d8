/*
 * Reads 2-byte little-endian signed values for data types 3 and 4: the default at bytes 5 to 6,
 * the current value at 7 to 8, the flag at 9, and form data from 10.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.parse;

import java.util.ArrayList;

final class ShortSection extends AbstractSection {
    ShortSection(PacketParser packetParser, byte[] data, ByteReader byteReader) {
        super(packetParser, data, byteReader, 2);
    }

    @Override
    public final void readHeader() {
        // The short cast keeps the sign, so bytes FF FF store -1, not 65535.
        this.parser.defaultValue.value = (short) ByteReader.readLittleEndian(this.data, this.position, 2);
        this.position += this.valueSize;
    }

    @Override
    public final void readTrailer() {
        this.parser.currentValue.value = (short) ByteReader.readLittleEndian(this.data, this.position, 2);
        this.position += this.valueSize;
    }

    @Override
    public final void readGroups() {
        // Minimum, maximum and step fill bytes 10 to 15, two bytes each.
        this.parser.form.minimum = (short) ByteReader.readLittleEndian(this.data, this.position, 2);
        this.position += this.valueSize;
        this.parser.form.maximum = (short) ByteReader.readLittleEndian(this.data, this.position, 2);
        this.position += this.valueSize;
        this.parser.form.step = (short) ByteReader.readLittleEndian(this.data, this.position, 2);
        this.position += this.valueSize;
    }

    @Override
    public final void readList() {
        int readCount = readCount();
        ArrayList<Long> arrayList = new ArrayList<>();
        for (int i = 0; i < readCount; i++) {
            // The result matches without a cast, because getShort already sign-extends. The 2-byte
            // count at bytes 10 and 11 puts the first value at 12.
            arrayList.add(Long.valueOf(ByteReader.readLittleEndian(this.data, this.position, 2)));
            this.position += this.valueSize;
        }
        this.parser.form.values = arrayList;
    }
}
