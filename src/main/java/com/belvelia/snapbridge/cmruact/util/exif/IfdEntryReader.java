/*
 * Copies each entry of a parsed IFD into the segment writer's ifdMainWriter; TiffIfdParser runs it
 * for ranges registered under key 4096. The header, values and trailer steps all pass without
 * reading anything.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

public final class IfdEntryReader extends IfdParser {
    private ExifMainIfd mainIfd = null;

    public IfdEntryReader() {
        this.mainIfd = ExifContext.getHeader().segmentWriter.ifdMainWriter;
    }

    @Override
    protected final boolean checkHeader() {
        return true;
    }

    @Override
    protected final boolean readValues() {
        return true;
    }

    @Override
    protected final boolean readTrailer() {
        return true;
    }

    @Override
    protected final boolean parseEntry(int i) {
        IfdEntry parsed = readTag(i);
        short tag = parsed.getTag();
        byte[] data = parsed.getBytes();
        // An existing entry receives the parsed bytes; a missing one is created by ensureEntry
        // when possible, otherwise the parsed entry is added directly. Always returns true.
        IfdEntry entry = this.mainIfd.findEntry(tag);
        if (entry == null) {
            if (true == this.mainIfd.ensureEntry(tag)) {
                entry = this.mainIfd.findEntry(tag);
            } else {
                this.mainIfd.addEntry(parsed);
            }
        }
        if (entry != null) {
            entry.setData(data);
            return true;
        }
        return true;
    }
}
