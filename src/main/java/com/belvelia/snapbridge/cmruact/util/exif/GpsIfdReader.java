/*
 * Reads GPS directory entries into the GpsIfd held by the header's segment writer, so parsed
 * values are stored in that shared instance. Tags GpsIfd doesn't list are kept as the entry that
 * was read.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

public final class GpsIfdReader extends IfdParser {

    private GpsIfd gpsIfd = null;

    public GpsIfdReader() {
        super();
        gpsIfd = ExifContext.getHeader().segmentWriter.gpsWriter;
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

        IfdEntry target = gpsIfd.findEntry(tag);
        if(target == null) {
            final boolean entryAdded = gpsIfd.ensureEntry(tag);
            if(true == entryAdded) {
                target = gpsIfd.findEntry(tag);
            } else {
                // WARNING: Unknown Entry
                gpsIfd.addEntry(entry);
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
