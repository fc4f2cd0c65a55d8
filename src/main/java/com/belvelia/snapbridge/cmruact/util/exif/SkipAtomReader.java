/*
 * Steps through the children of a box with an 8-byte header without acting on any of them.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

public final class SkipAtomReader extends AtomReader {
    @Override
    protected final int headerSize() {
        return 8;
    }

    @Override
    public final boolean parseAtom() {
        readBoxType();
        return true;
    }
}
