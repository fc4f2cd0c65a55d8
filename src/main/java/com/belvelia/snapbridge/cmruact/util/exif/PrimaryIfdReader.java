/*
 * Reads interoperability entries into the PrimaryIfd held by the header's segment writer. That
 * directory supports no on-demand tags, so a tag not already present is appended as the read entry
 * itself. A tag that is present has the read bytes copied into it.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

public final class PrimaryIfdReader extends IfdParser {

    private PrimaryIfd primaryIfd = null;

    public PrimaryIfdReader() {
        super();
        // Requires ExifContext's header and segment writer to exist when the reader is built.
        primaryIfd = ExifContext.getHeader().segmentWriter.interopWriter;
    }

    @Override
    protected boolean checkHeader() {
        return true;
    }

    @Override
    protected boolean parseEntry(int position) {
        IfdEntry entry = readTag(position);
        short tag = entry.getTag();
        byte[] data = entry.getBytes();

        IfdEntry target = primaryIfd.findEntry(tag);
        if(target == null) {
            final boolean entryAdded = primaryIfd.ensureEntry(tag);
            if(true == entryAdded) {
                target = primaryIfd.findEntry(tag);
            } else {
                // WARNING: Unknown Entry
                primaryIfd.addEntry(entry);
            }
        }
        if(target != null) {
            target.setData(data);
        }
        return true;
    }

    @Override
    protected boolean readTrailer() {
        return true;
    }

    @Override
    protected boolean readValues() {
        return true;
    }
}
