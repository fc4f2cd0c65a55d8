/*
 * Holds two raw signed bytes in public fields, with no behaviour.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.parse;

public final class BytePair {
    public byte first;
    public byte second;
}
