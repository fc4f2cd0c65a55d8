/*
 * Used for unrecognised data types. It reads no values, so the flag is byte 5.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.parse;

final class EmptySection extends AbstractSection {
    EmptySection(PacketParser packetParser, byte[] data, ByteReader byteReader) {
        super(packetParser, data, byteReader, 0);
    }
}
