/*
 * Builds the fixed-size messages exchanged during the Bluetooth authentication handshake and
 * serialises them little-endian. The layout is a 2-byte magic, a 2-byte kind, a 4-byte payload
 * length, then the 8-byte challenge and the 8-byte response. BluetoothCameraLink creates the
 * outgoing messages, and BluetoothTransport.readAuthMessage fills the incoming ones field by field
 * through the empty constructor.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.bluetooth.transport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class AuthMessage {
    public byte[] challenge;
    /**
     * Payload byte count, 16 once built; size adds the 8-byte header, giving 24, and toBytes
     * allocates exactly size bytes.
     */
    public int length;
    public short kind;
    public short magic;
    public byte[] response;
    public int size;

    public AuthMessage() {
        this.challenge = new byte[8];
        this.response = new byte[8];
    }

    /**
     * If response is not 8 bytes long, only the two fresh arrays are set, and magic, kind, length
     * and size stay 0.
     */
    public AuthMessage(short kind, byte[] challenge, byte[] response) {
        this.challenge = new byte[8];
        this.response = new byte[8];
        if (8 != this.challenge.length) {
        } else if (response.length != this.response.length) {
        } else {
            this.magic = -24159;
            this.kind = kind;
            this.length = this.challenge.length + this.response.length;
            this.size = this.length + 8;
            System.arraycopy(challenge, 0, this.challenge, 0, 8);
            System.arraycopy(response, 0, this.response, 0, response.length);
        }
    }

    public final byte[] toBytes() {
        ByteBuffer size = ByteBuffer.allocate(this.size);
        size.order(ByteOrder.LITTLE_ENDIAN);
        size.putShort(this.magic);
        size.putShort(this.kind);
        size.putInt(this.length);
        for (byte put : this.challenge) {
            size.put(put);
        }
        for (byte put : this.response) {
            size.put(put);
        }
        return size.array();
    }
}
