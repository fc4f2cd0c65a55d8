/*
 * Holds the two little-endian fields of an 8-byte packet header, which WifiChannel.readHeader
 * fills in.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.ptpip.transport;

/**
 * PacketHeader
 */
public final class PacketHeader {
    /**
     * 長さ
     */
    int length;
    /**
     * タイプ
     */
    int type;

    /**
     * PacketHeaderのコンストラクタ
     */
    public PacketHeader() {
        length = 0;
        type = 0;
    }
}
