package com.belvelia.snapbridge.cmruact.communication.camera.parse;

/**
 * The 39-byte dataset sent with data type 16411 (SendOperationHandler): 12 bytes, two shorts,
 * 7 bytes and a short text of up to 7 characters (e.g. a geodetic datum name).
 */
public final class DeviceInfoDataset {
    public byte byte0;
    public byte byte1;
    public byte byte2;
    public byte byte3;
    public byte byte4;
    public byte byte5;
    public byte byte6;
    public byte byte7;
    public byte byte8;
    public byte byte9;
    public byte byte10;
    public byte byte11;
    public short short12;
    public short short14;
    public byte byte16;
    public byte byte17;
    public byte byte18;
    public byte byte19;
    public byte byte20;
    public byte byte21;
    public byte byte22;
    public String text = "";
}
