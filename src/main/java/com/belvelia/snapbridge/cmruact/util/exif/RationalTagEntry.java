/*
 * RationalEntry built with the two-argument constructor, so its type code is 10.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

final class RationalTagEntry extends RationalEntry {
    public RationalTagEntry(int tag, int count) {
        super(tag, count);
    }
}
