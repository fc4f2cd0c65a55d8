/*
 * One ContainerInfo entry: a 32-bit id, a 16-bit code and a one-byte flag.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.parse;

public final class ValueEntry {
    public int id;
    public short code;
    public byte flag;
}
