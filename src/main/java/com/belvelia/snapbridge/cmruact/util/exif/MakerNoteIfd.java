/*
 * Resizable undefined-type entry that always reports isLongValue as true.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

final class MakerNoteIfd extends SizedEntry {
    public MakerNoteIfd() {
        super(37500, 1);
    }

    @Override
    public final boolean isLongValue() {
        return true;
    }
}
