/*
 * Reads one signed byte per value for data types 1 and 2, so 0xFF comes out as -1. The default is
 * byte 5, the current value byte 6, the flag byte 7, and the form starts at byte 8.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.parse;

import java.util.ArrayList;

final class ByteSection extends AbstractSection {
    ByteSection(PacketParser packetParser, byte[] data, ByteReader byteReader) {
        super(packetParser, data, byteReader, 1);
    }

    @Override
    public final void readHeader() {
        this.parser.defaultValue.value = (long) this.data[this.position];
        this.position += this.valueSize;
    }

    @Override
    public final void readTrailer() {
        this.parser.currentValue.value = (long) this.data[this.position];
        this.position += this.valueSize;
    }

    @Override
    public final void readGroups() {
        // Minimum, maximum and step are bytes 8, 9 and 10.
        this.parser.form.minimum = (long) this.data[this.position];
        this.position += this.valueSize;
        this.parser.form.maximum = (long) this.data[this.position];
        this.position += this.valueSize;
        this.parser.form.step = (long) this.data[this.position];
        this.position += this.valueSize;
    }

    @Override
    public final void readList() {
        // The 2-byte count at offsets 8 and 9 puts the first list value at offset 10, and each
        // following value one byte later.
        int readCount = readCount();
        ArrayList<Long> arrayList = new ArrayList<>();
        for (int i = 0; i < readCount; i++) {
            arrayList.add(Long.valueOf((long) this.data[this.position]));
            this.position += this.valueSize;
        }
        this.parser.form.values = arrayList;
    }
}
