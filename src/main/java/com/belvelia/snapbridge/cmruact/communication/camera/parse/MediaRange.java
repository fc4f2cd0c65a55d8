/*
 * A number goes in value, the upper half of a 16-byte value in highValue, and text in stringValue.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.parse;

public final class MediaRange {
    public long value;
    public long highValue;
    public String stringValue;
}
