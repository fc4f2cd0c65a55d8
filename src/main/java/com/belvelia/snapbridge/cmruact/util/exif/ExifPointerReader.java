/*
 * Reads the entries of the first IFD of parsed Exif data and copies each one into the segment
 * writer's ifd0Writer so it is written out again. On the way it registers the absolute positions
 * of the pointed-to sub-IFDs with ExifContext under keys 256 and 512. TiffIfdParser's loop then
 * picks those up and hands them to the matching readers.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ExifPointerReader extends IfdParser {
    private MainIfd ifdSource = null;

    public ExifPointerReader() {
        // Binds to the segment writer held by ExifContext's header, so that header must exist
        // before this reader is built.
        this.ifdSource = ExifContext.getHeader().segmentWriter.ifd0Writer;
    }

    @Override
    protected final boolean checkHeader() {
        ByteBuffer chunk = ByteBuffer.allocate(4);
        chunk.put(ExifContext.readBytes((this.ifdOffset + (this.entryCount * 12)), 4));
        chunk.position(0);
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
        int tagValue = parsed.getTag() & 65535;
        byte[] data = parsed.getBytes();
        // The pointer is a 4-byte offset relative to the TIFF header; adding base turns it into
        // the absolute file position that the later reader needs.
        if (tagValue != 34853) {
            // Exif IFD pointer
            if (tagValue == 34665) {
                ByteBuffer buf = ByteBuffer.allocate(4);
                // ByteBuffer defaults to big-endian, so only the little-endian case needs an
                // explicit order.
                if (ExifContext.isLittleEndian() == true) {
                    buf.order(ByteOrder.LITTLE_ENDIAN);
                }
                buf.put(data);
                buf.position(0);
                ExifContext.addEntry(256, this.base + buf.getInt());
            }
        } else {
            // GPS IFD pointer
            ByteBuffer buf2 = ByteBuffer.allocate(4);
            if (ExifContext.isLittleEndian() == true) {
                buf2.order(ByteOrder.LITTLE_ENDIAN);
            }
            buf2.put(data);
            buf2.position(0);
            ExifContext.addEntry(512, this.base + buf2.getInt());
        }
        // An existing entry gets the parsed bytes; a missing one is created by ensureEntry when it
        // can be, otherwise the parsed entry itself is added. Every path returns true, so one
        // entry never aborts the IFD.
        IfdEntry entry = this.ifdSource.findEntry(tag);
        if (entry == null) {
            if (true == ((IfdBase) this.ifdSource).ensureEntry(tag)) {
                entry = this.ifdSource.findEntry(tag);
            } else {
                ((IfdBase) this.ifdSource).addEntry(parsed);
            }
        }
        if (entry != null) {
            entry.setData(data);
            return true;
        }
        return true;
    }
}
