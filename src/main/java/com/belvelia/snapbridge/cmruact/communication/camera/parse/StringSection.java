/*
 * Reads counted UTF-16 strings for data type -1. Each read moves the cursor to the offset
 * readString returns, and forms are skipped. With two empty strings, the default is byte 5, the
 * current value byte 6 and the flag byte 7.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.parse;

import java.io.UnsupportedEncodingException;

final class StringSection extends AbstractSection {
    StringSection(PacketParser packetParser, byte[] data, ByteReader byteReader) {
        super(packetParser, data, byteReader, 0);
    }

    @Override
    public final void readHeader() throws UnsupportedEncodingException {
        this.position = this.reader.readString(this.data, this.position);
        this.parser.defaultValue.stringValue = this.reader.text;
    }

    @Override
    public final void readTrailer() throws UnsupportedEncodingException {
        this.position = this.reader.readString(this.data, this.position);
        this.parser.currentValue.stringValue = this.reader.text;
    }
}
