/*
 * A 16-bit code with its int values; the list starts empty, not null.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.parse;

import java.util.ArrayList;

public final class PropertyValues {
    public short code;
    public ArrayList<Integer> values = new ArrayList<>();
}
