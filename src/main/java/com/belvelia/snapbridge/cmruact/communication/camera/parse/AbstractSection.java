/*
 * Base for the readers PacketParser picks by data type: each walks one packet with its own cursor
 * and writes what it decodes straight into the parser's defaultValue, currentValue, formFlag and
 * form. The default value readers here read nothing and leave the cursor unchanged.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.parse;

import java.io.UnsupportedEncodingException;

abstract class AbstractSection implements DataSection {
    byte[] data;
    ByteReader reader;
    PacketParser parser;
    // values start after the property code, data type and get/set byte
    int position = 5;
    final int valueSize;

    AbstractSection(PacketParser parser, byte[] data, ByteReader reader, int valueSize) {
        this.parser = parser;
        this.data = data;
        this.reader = reader;
        this.valueSize = valueSize;
    }

    @Override
    public void readHeader() throws UnsupportedEncodingException {
    }

    @Override
    public void readTrailer() throws UnsupportedEncodingException {
    }

    @Override
    public final void readFlag() {
        PacketParser packetParser = this.parser;
        byte[] bytes = this.data;
        int index = this.position;
        packetParser.formFlag = bytes[index];
        this.position = index + 1;
    }

    @Override
    public void readGroups() {
    }

    @Override
    public void readList() {
    }

    protected final int readCount() {
        // The count is sign-extended, so bytes FF FF give -1 and a reading loop then runs zero
        // times.
        int count = (int) ByteReader.readLittleEndian(this.data, this.position, 2);
        this.position += 2;
        return count;
    }
}
