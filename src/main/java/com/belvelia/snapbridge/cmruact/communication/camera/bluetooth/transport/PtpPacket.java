/*
 * One Bluetooth transport packet: an 8-byte little-endian header (2-byte id, 1-byte channel,
 * 1-byte type, 4-byte length) followed by the payload. Received packets are filled field by field
 * through the empty constructor. Outgoing ones use the byte-array constructor, and the caller sets
 * channel and type before toBytes.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.bluetooth.transport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class PtpPacket {
    public byte channel;
    public int length;
    public short packetId;
    public byte[] payload;
    public byte type;

    public PtpPacket() {
    }

    public PtpPacket(byte[] data) {
        // As an unsigned 16-bit value this equals 42405, the only id receivePackets accepts.
        this.packetId = (short) -23131;
        this.payload = new byte[data.length];
        // length counts payload bytes only, not the 8-byte header.
        this.length = data.length;
        System.arraycopy(data, 0, this.payload, 0, data.length);
    }

    public final byte[] toBytes() {
        ByteBuffer ptpContainerData = ByteBuffer.allocate(this.payload.length + 8);
        ptpContainerData.order(ByteOrder.LITTLE_ENDIAN);
        ptpContainerData.putShort(this.packetId);
        ptpContainerData.put(this.channel);
        ptpContainerData.put(this.type);
        ptpContainerData.putInt(this.length);
        ptpContainerData.put(this.payload);
        StringBuilder stringBuilder = new StringBuilder("to packetID:0x");
        stringBuilder.append(Integer.toHexString(this.packetId & 65535));
        stringBuilder.append(" logicalChannel:");
        stringBuilder.append(this.channel);
        stringBuilder.append(" packetType:");
        stringBuilder.append(this.type);
        return ptpContainerData.array();
    }
}
