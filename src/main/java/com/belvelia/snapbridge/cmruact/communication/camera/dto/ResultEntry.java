/*
 * Plain mutable record of a ValueHolder and two int offsets, not Parcelable.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.dto;

public final class ResultEntry {
    public ValueHolder result = null;
    public int offsetX = 0;
    public int offsetY = 0;
}
