/*
 * Signed 16-bit x and y coordinates, both 0 until set.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.parse;

public final class ShortPoint {
    public short x;
    public short y;
}
