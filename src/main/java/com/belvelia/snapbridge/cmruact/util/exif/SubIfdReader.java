/*
 * Reads Exif sub-directory entries into the SubIfd held by the segment writer as exifWriter. Most
 * tags are stored into an existing or on-demand entry, or appended as read. A few are special:
 * MakerNote and InteropOffset also register absolute offsets with ExifContext, and the pixel
 * dimensions pick a typed field without keeping the read value. SceneCaptureType's value is
 * replaced in readTrailer.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class SubIfdReader extends IfdParser {

    private SubIfd subIfd = null;

    public SubIfdReader() {
        super();
        subIfd = ExifContext.getHeader().segmentWriter.exifWriter;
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

        switch (entry.getTag() & 0xFFFF) {
            case 0x927C: {// MakerNote
                // read the raw value field, which holds the maker note offset
                ByteBuffer bb = ByteBuffer.allocate(Integer.SIZE / 8);
                if(ExifContext.isLittleEndian()) {
                    bb.order(ByteOrder.LITTLE_ENDIAN);
                }
                // Reads the 4-byte value field straight from the file rather than from the entry's
                // bytes. Example: ifdOffset 500 and position 4 give 500 + 2 + 48 + 8 = 558. The
                // value plus base is registered under 272, and the generic handling below then
                // also stores the entry.
                int addr = ifdOffset + 2 + (position * 12) + 8;
                bb.put(ExifContext.readBytes(addr,(Integer.SIZE / 8)));
                ((Buffer) bb).position(0);
                // The Buffer cast above rewinds through Buffer.position(int), which older runtimes
                // have where the ByteBuffer override is missing. getInt then reads the four bytes
                // in the file's byte order.
                ExifContext.addEntry(272, bb.getInt() + base);
                break;
            }
            case 0xA002: { // PixelXDimension
                // Only registers the typed field that matches the read type, then returns, so the
                // read number is dropped and SubIfd.encodeEntry rewrites it from the original
                // image. Any other type adds nothing.
                switch (entry.getType()) {
                    case 0x0003:
                        subIfd.addEntry(subIfd.pixelXDimension);
                        break;
                    case 0x0004:
                        subIfd.addEntry(subIfd.pixelXDimensionLong);
                        break;
                    default:
                        break;
                }
                return true;
            }
            case 0xA003: { // PixelYDimension
                switch (entry.getType()) {
                    case 0x0003:
                        subIfd.addEntry(subIfd.pixelYDimension);
                        break;
                    case 0x0004:
                        subIfd.addEntry(subIfd.pixelYDimensionLong);
                        break;
                    default:
                        break;
                }
                return true;
            }
            case 0xA005: {// InteropOffset
                ByteBuffer bb = ByteBuffer.allocate(Integer.SIZE / 8);
                if(true == ExifContext.isLittleEndian()) {
                    bb.order(ByteOrder.LITTLE_ENDIAN);
                }
                // Expects exactly four data bytes; more would overflow bb. The offset plus base is
                // registered under 288, and the entry is then stored by the generic path.
                bb.put(data);
                ((Buffer) bb).position(0);
                ExifContext.addEntry(288, bb.getInt() + base);
                break;
            }
            case 0xA406: {// SceneCaptureType
                // The read data is ignored here: the entry is only ensured, and readTrailer sets
                // its value.
                entry = subIfd.findEntry(tag);
                if (entry == null) {
                    subIfd.ensureEntry(tag);
                }
                return true;
            }
        }

        // check if any built-in IFD can hold this value
        IfdEntry target = subIfd.findEntry(tag);
        if(target == null) {
            final boolean entryAdded = subIfd.ensureEntry(tag);
            if(true == entryAdded) {
                target = subIfd.findEntry(tag);
            } else {
                subIfd.addEntry(entry);
            }
        }
        if(target != null) {
            target.setData(data);
        }
        return true;
    }

    @Override
    protected boolean readTrailer() {
        // Returns false when the tag is neither present nor supported. Given SubIfd's lists, that
        // happens unless ExifContext.isImageType2() held when the SubIfd was built.
        IfdEntry entry = subIfd.findEntry((short) 0xA406);
        if (entry == null) {
            if (true == subIfd.ensureEntry((short) 0xA406)) {
                entry = subIfd.findEntry((short) 0xA406);
            }
        }
        if (entry != null) {
            // SceneCaptureType => Standard
            entry.setData(new byte[]{0, 0});
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean readValues() {
        return true;
    }
}
