/*
 * Entry point for a movie file: opens it, walks the top-level boxes and hands the matched box to
 * an ExifSegment parser; all other boxes are passed over.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

public final class MoovAtomReader extends AtomReader {
    ExifSegment atomParser = new ExifSegment();

    @Override
    protected final int headerSize() {
        return 0;
    }

    @Override
    protected final boolean parseAtom() {
        int boxType = readBoxType();
        // "moov" box
        if (1836019574 == boxType) {
            return this.atomParser.parseBoxes();
        }
        return true;
    }

    public final boolean parseMovieFile(String fileName) {
        boolean result = true;
        if (false == openFile(fileName)) {
            return false;
        }
        // Returns a failing parseAtom result at once; when readTrailer can't advance, such as at
        // end of file, the loop ends and returns true.
        while (result) {
            result = parseAtom();
            if (!result || true != readTrailer()) {
                return result;
            }
        }
        return result;
    }
}
