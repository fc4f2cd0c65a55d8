/*
 * ShortEntry built with the two-argument constructor, so its type code is 8.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

final class ShortTagEntry extends ShortEntry {
    public ShortTagEntry(int tag, int count) {
        super(tag, count);
    }
}
