/*
 * Walks the children of a box that has an 8-byte header. A child with the checked type code goes
 * to a StepRunner for its own walk, and any other child is passed over as a success.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

public final class MetaAtomReader extends AtomReader {
    private StepRunner metaReader = new StepRunner();

    @Override
    protected final int headerSize() {
        return 8;
    }

    @Override
    public final boolean parseAtom() {
        int boxType = readBoxType();
        // "NCDT" box
        if (1313031252 == boxType) {
            return this.metaReader.parseBoxes();
        }
        return true;
    }
}
