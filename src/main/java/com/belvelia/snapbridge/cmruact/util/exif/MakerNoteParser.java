/*
 * Walks a block of 8-byte record headers, each followed by its payload, and stores every payload
 * in one of the IFD writers held by the shared ExifContext header. onOpened sets the end offset
 * from the box size. parseAtom then reads records up to 8 bytes before that end and stops with
 * false on an unknown format code or on a payload that would cross that limit. Each header holds
 * four big-endian shorts: a kind, a tag number, a format code and a count. The kind picks the
 * target IFD and the tag number picks the entry within it.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

import com.belvelia.snapbridge.cmruact.util.DebugLog;

import java.nio.ByteBuffer;

public final class MakerNoteParser extends AtomReader {
    /**
     * Passed as the maker note byte-order mark before any record is read.
     */
    public static final byte[] versionBytes = new byte[]{0x02, 0};
    /**
     * Written into the maker note writer's tag1 entry at the start of every parseAtom call.
     */
    public static final byte[] headerBytes = new byte[]{0, 0x02, 0, 0};
    private long endOffset;

    @Override
    protected final boolean readTrailer() {
        return false;
    }

    @Override
    protected final void onOpened() {
        // Must run before parseAtom. Until then endOffset is 0, limit is -8, and the loop reads
        // nothing.
        this.endOffset = this.readBoxSize();
    }

    @Override
    protected final int headerSize() {
        return 8;
    }

    @Override
    public final boolean parseAtom() {
        ByteBuffer segment = ByteBuffer.allocate(headerSize());
        short tagC_1 = 0;
        short idxC_1 = 0;
        int formatC_1 = 0;
        short count_1 = 0;

        MainIfd mainIfd = ExifContext.getHeader().segmentWriter.ifd0Writer;
        ExifContext.getHeader();
        SubIfd exifIfd = ExifContext.getHeader().segmentWriter.exifWriter;
        GpsIfd gpsIfd = ExifContext.getHeader().segmentWriter.gpsWriter;
        MakerNoteWriter makerNoteIfd = ExifContext.getHeader().segmentWriter.previewWriter;

        PrimaryIfd interopIfd = ExifContext.getHeader().segmentWriter.interopWriter;

        int typeSize = 0;
        int totalSize = 0;

        long curOffset = 0;
        // The last 8 bytes of the box hold no payload: for an end offset of 100, every payload
        // must end at or before offset 92.
        long limit = this.endOffset - 8;

        MakerNoteWriter.setByteOrderMark(versionBytes);
        makerNoteIfd.tag1.setData(headerBytes);

        while (curOffset < limit) {

            byte[] tmp = readBytes(curOffset, headerSize());

            curOffset += (long) headerSize();

            segment.clear();
            segment.put(tmp);
            int i = 0;
            // Absolute getShort reads ignore the buffer position and use big-endian order whatever
            // the file's byte order is.
            tagC_1 = segment.getShort(i);
            i += 2;

            idxC_1 = segment.getShort(i);
            // unsigned tag number, used for comparisons and logging
            int tagNo = idxC_1 & 0xffff;

            i += 2;
            formatC_1 = segment.getShort(i);
            i += 2;

            count_1 = segment.getShort(i);

            // Gives the byte size of one value for each format code; 0x00e0 is a 16-byte unit, and
            // any code not listed aborts the whole parse with false.
            switch (formatC_1) {
                case 0x0001:
                    typeSize = 1;
                    break;
                case 0x0002:
                    typeSize = 1;
                    break;
                case 0x0003:
                    typeSize = 2;
                    break;
                case 0x0004:
                    typeSize = 4;
                    break;
                case 0x0005:
                    typeSize = 8;
                    break;
                case 0x0006:
                    typeSize = 1;
                    break;
                case 0x0007:
                    typeSize = 1;
                    break;
                case 0x000b:
                    typeSize = 4;
                    break;
                case 0x000c:
                    typeSize = 8;
                    break;
                case 0x00e0:
                    typeSize = 16;
                    break;
                case 0x0008:
                    typeSize = 2;
                    break;
                case 0x0009:
                    typeSize = 4;
                    break;
                case 0x000a:
                    typeSize = 8;
                    break;
                default:
                    DebugLog.logError("hoge", "aaa");
                    return false;
            }
            // The count is taken unsigned, so 0xFFFF means 65535. Format 3 with count 4 gives 8
            // bytes, and after an 8-byte header at offset 0 that payload takes offsets 8 to 15.
            totalSize = typeSize * (count_1 & 0xffff);
            // Rejecting here ends the parse, and records already stored stay in place.
            if (curOffset + (long) totalSize > limit) {
                DebugLog.logError(className, "getExifMakerNoteNCTG:size out of range");
                return false;
            }

            byte[] tmp3 = readBytes(curOffset, totalSize);
            ByteBuffer seg = ByteBuffer.allocate(totalSize);
            seg.put(tmp3);
            curOffset += (long) totalSize;
            DebugLog.logDebug(className, "getExifMakerNoteNCTG:tag(Kind:" + tagC_1 + " No:" + tagNo + "),size(type:" + formatC_1 + " count:" + count_1 + " totalsize:" + totalSize + ")");
            IfdEntry entry;
            // Kind 0x0000 sends tag numbers 1, 2 and 3 to the main IFD's software, make and model
            // fields, 17 to the Exif IFD's maker note, and 75 to the maker note writer. Other tag
            // numbers under this kind are dropped.
            switch (tagC_1) {
                case (int) 0x0000:
                    switch (tagNo){
                        case 1:
                            mainIfd.software.setData(tmp3);
                            break;
                        case 2:
                            mainIfd.make.setData(tmp3);
                            break;
                        case 3:
                            mainIfd.model.setData(tmp3);
                            break;
                        case 75:
                            // The entry is created only if the writer accepts the tag; when
                            // ensureEntry fails, the payload is discarded. The same pattern
                            // repeats for each target below.
                            entry = makerNoteIfd.findEntry(idxC_1);
                            if (entry == null) {
                                if (true == makerNoteIfd.ensureEntry(idxC_1)) {
                                    entry = makerNoteIfd.findEntry(idxC_1);
                                }
                            }
                            if(entry!=null)
                                entry.setData(tmp3);
                            break;
                        case 17:
                            exifIfd.makerNote.setData(tmp3);
                            break;

                    }
                    break;
                // Kinds 0x0100 to 0x0130 map to the main, Exif, GPS and interoperability IFDs and
                // store any tag number those writers accept.
                case (int) 0x0100:
                    entry = mainIfd.findEntry(idxC_1);
                    if (entry == null) {
                        if (true == mainIfd.ensureEntry(idxC_1)) {
                            entry = mainIfd.findEntry(idxC_1);
                        }
                    }
                    if(entry!=null)
                        entry.setData(tmp3);
                    break;
                case (int) 0x0110:
                    entry = exifIfd.findEntry(idxC_1);
                    if (entry == null) {
                        if (true == exifIfd.ensureEntry(idxC_1)) {
                            entry = exifIfd.findEntry(idxC_1);
                        }
                    }
                    if(entry!=null)
                        entry.setData(tmp3);
                    break;
                case (int) 0x0120:
                    entry = gpsIfd.findEntry(idxC_1);
                    if (entry == null) {
                        if (true == gpsIfd.ensureEntry(idxC_1)) {
                            entry = gpsIfd.findEntry(idxC_1);
                        }
                    }
                    if(entry!=null)
                        entry.setData(tmp3);
                    break;
                case (int) 0x0130:
                    entry = interopIfd.findEntry(idxC_1);
                    if (entry == null) {
                        if (true == interopIfd.ensureEntry(idxC_1)) {
                            entry = interopIfd.findEntry(idxC_1);
                        }
                    }
                    if(entry!=null)
                        entry.setData(tmp3);
                    break;
                // Under kind 0x0200, only tag numbers 1 and 75 are kept, both in the maker note
                // writer.
                case (int) 0x0200:
                    switch (tagNo){
                        case 1:
                        case 75:
                            entry = makerNoteIfd.findEntry(idxC_1);
                            if (entry == null) {
                                if (true == makerNoteIfd.ensureEntry(idxC_1)) {
                                    entry = makerNoteIfd.findEntry(idxC_1);
                                }
                            }
                            if(entry!=null)
                                entry.setData(tmp3);
                            break;
                    }

                    break;

                // Any other kind stores the payload in the maker note writer under its tag number.
                default: {
                    entry = makerNoteIfd.findEntry(idxC_1);
                    if (entry == null) {
                        if (true == makerNoteIfd.ensureEntry(idxC_1)) {
                            entry = makerNoteIfd.findEntry(idxC_1);
                        }
                    }
                    if(entry!=null)
                        entry.setData(tmp3);
                }
            }

        }
        return true;
    }
}
