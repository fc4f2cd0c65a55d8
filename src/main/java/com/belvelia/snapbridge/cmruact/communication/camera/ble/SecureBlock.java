/*
 * A 32-byte array, a 64-byte array and a version byte, filled in that order by CameraStatus.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.ble;

public final class SecureBlock {
    public byte[] keyPart = new byte[32];
    public byte[] keyBlock = new byte[64];
    public byte version;
}
