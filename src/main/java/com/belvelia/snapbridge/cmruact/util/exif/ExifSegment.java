/*
 * Atom reader with 8-byte headers that hands "trak" boxes to one reader and "udta" boxes to
 * another. A "udta" box is accepted only after a "trak" box has been seen since the last open.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

public final class ExifSegment extends AtomReader {

    MetaAtomReader thumbnailIfd = new MetaAtomReader();

    SkipAtomReader mainIfd = new SkipAtomReader();

    @Override
    protected final int headerSize() {
        return 8;
    }
    
    /**
     * Set by a "trak" box and cleared by onOpened.
     */
    boolean dirty = false;

    @Override
    protected final void onOpened() {
        this.dirty = false;
    }

    @Override
    protected final boolean parseAtom() {
        int boxType = readBoxType();
        boolean match = true;

        switch (boxType) {
            case 1953653099: // "trak"
            	this.dirty = true;
                match = this.mainIfd.parseBoxes();

                break;
            case 1969517665: // "udta", only read after a "trak" box
            	if (false == dirty) {
            		match = false;
            		
            		break;
            	}
            	
                match = this.thumbnailIfd.parseBoxes();

                break;
            // Other box types leave match true, so they are accepted without being parsed.
            default:
        }

        return match;
    }
}
