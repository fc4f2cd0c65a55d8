/*
 * Reads an IFD laid out at fixed positions from ifdOffset and copies its entries into the preview
 * MakerNoteWriter taken from the shared ExifContext header. readEntryCount takes two header
 * fields, saves the context's current format type, switches it to 10 and then reads the entry
 * count. readValues puts the saved format type back, so it has to run after readEntryCount or it
 * restores 0. readTag decodes one 12-byte entry, and parseEntry routes it by tag, either copying
 * its bytes into the writer's matching entry or only adjusting writer state.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class IfdParser2 extends IfdParser {
    /**
     * Destination for all parsed data; it is fetched once at construction, so the ExifContext
     * header must already be set up when this parser is built.
     */
    private MakerNoteWriter camera = null;
    private int entryCount2;

    public IfdParser2() {
        camera = ExifContext.getHeader().segmentWriter.previewWriter;
    }

    @Override
    protected final boolean readEntryCount() {
        ByteBuffer segment = ByteBuffer.allocate(2);

        // Two bytes at ifdOffset+6 become the maker note byte-order mark. The short at
        // ifdOffset+10 is read big-endian, since segment2 keeps ByteBuffer's default order.
        segment.put(ExifContext.readBytes(this.ifdOffset + 6, 2));
        segment.position(0);
        MakerNoteWriter.setByteOrderMark(segment.array());

        ByteBuffer segment2 = ByteBuffer.allocate(8);

        segment2.put(ExifContext.readBytes(this.ifdOffset + 10, 8));
        segment2.position(0);
        ExifContext.setByteOrderC(segment2.getShort());

        entryCount2 = ExifContext.getFormatType();

        ExifContext.setFormatType(10);

        ByteBuffer buf = ByteBuffer.allocate(2);
        if (ExifContext.isLittleEndian()) {
            buf.order(ByteOrder.LITTLE_ENDIAN);
        }

        // The count sits in the two bytes just before the first entry, at ifdOffset+18, and
        // follows the context's endianness.
        buf.put(ExifContext.readBytes(entryOffset(0) - 2, 2));
        buf.position(0);
        entryCount = buf.getShort();


        return true;
    }

    @Override
    protected final boolean readValues() {

        ExifContext.setFormatType(entryCount2);

        return true;
    }

    @Override
    protected final boolean checkHeader() {
        ByteBuffer segment = ByteBuffer.allocate(4);

        segment.put(ExifContext.readBytes(entryOffset(entryCount), 4));

        return true;
    }

    @Override
    protected final IfdEntry readTag(int entryNo) {
        ByteBuffer seg = ByteBuffer.allocate(12);
        byte[] tmp = ExifContext.readBytes(entryOffset(entryNo),12);
        if(ExifContext.isLittleEndian()){
            seg.order(ByteOrder.LITTLE_ENDIAN);
        }
        seg.put(tmp);
        seg.position(0);
        int tag = (short)(seg.getShort()&0xffff);
        short type = seg.getShort();
        int count = seg.getInt();
        byte[] value = null;
        // The value is inline when it fits the 4-byte field: a type with 2-byte units and count 2
        // gives 4 and is read in place, while count 3 gives 6, so the field is an offset counted
        // from ifdOffset+10.
        int size = TiffFormatSize.formatByteSize(type) * count;
        if(size <= 4){
            value = new byte[4];
            seg.get(value);
        }
        else{
            int valueOffset = seg.getInt();
            value = ExifContext.readBytes(this.ifdOffset + 10 + valueOffset, size);
        }

        IfdEntry entry = new IfdEntry((short)tag,type,count);
        entry.setData(value);

        return entry;
    }

    @Override
    protected final boolean readTrailer() {

        camera.data.setFirstFourBytes(new byte[]{0x30, 0x31, 0x30, 0x32});

        return true;
    }

    @Override
    protected final int entryOffset(int entryNo) {
        // Entries are 12 bytes each, starting 20 bytes in, so entry 2 begins at ifdOffset+44.
        return (this.ifdOffset + 20 + (entryNo * 12));
    }

    @Override
    protected final boolean parseEntry(int entryNo) {
        boolean isReadFlag;

        IfdEntry entryA = this.readTag(entryNo);
        short tag = entryA.getTag();

        int tagvalue = entryA.getTag() & 0xffff;
        byte[] value = entryA.getBytes();
        isReadFlag = false;
        // Tags 75 and 44 only make sure the writer has the entry and set isReadFlag, so no bytes
        // are copied. Tags 16, 33 and 145 also set a size from the count and still reach the copy
        // below.
        switch (tagvalue) {
            case 16: {
                camera.thumbnail.setSize(entryA.getCount());

                isReadFlag = false;
                break;

            }
            case 75: {
                if (camera.findEntry(tag) == null) {
                    camera.ensureEntry(tag);
                }
                camera.ascii.writeSignature("0100");
                camera.ascii.clearReservedByte();
                camera.ascii.clearFlagByte();
                camera.ascii.setUnusedShortA();
                camera.ascii.setUnusedShortB();

                isReadFlag = true;
                break;
            }
            case 44: {
                if (camera.findEntry(tag) == null) {
                    camera.ensureEntry(tag);
                }

                isReadFlag = true;
                break;
            }
            case 33: {
                camera.profile.setSize(entryA.getCount());

                isReadFlag = false;
                break;
            }
            case 145: {

                camera.flash.setSize(entryA.getCount());
                break;
            }
            default:
                break;
        }
        if (!isReadFlag) {

            IfdEntry targetEntry = camera.findEntry(tag);

            if (targetEntry == null) {
                if (true == camera.ensureEntry(tag)) {
                    targetEntry = camera.findEntry(tag);
                } else {
                    // When the writer can't create the entry, the parsed entry itself is added. It
                    // already carries its data, and targetEntry stays null, so nothing is set
                    // twice.
                    camera.addEntry(entryA);
                }
            }
            if (targetEntry != null) {
                targetEntry.setData(value);

            }
        }

        return true;
    }
}
