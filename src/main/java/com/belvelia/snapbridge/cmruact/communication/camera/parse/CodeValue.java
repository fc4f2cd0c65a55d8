/*
 * Pairs a 16-bit code with a 32-bit value, both set by the constructor.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.parse;

public final class CodeValue {
    public short code;
    public int value;

    public CodeValue(short code, int value) {
        this.code = code;
        this.value = value;
    }
}
