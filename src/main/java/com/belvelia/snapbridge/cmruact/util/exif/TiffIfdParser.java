/*
 * Finds the TIFF header of a marker segment and drives the IFD readers over it. It reads the byte
 * order and the first IFD offset from the header and registers that IFD under key 0. It then walks
 * ExifContext's entry list and passes each range to a reader chosen by its key. Readers can append
 * more ranges, as ExifPointerReader does with 256 and 512, and this loop reaches them because it
 * reads the list size again on every pass.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class TiffIfdParser extends SizedRange {
    public final boolean parseIfd(int offset) {
        ExifPointerReader ifd0Reader = new ExifPointerReader();
        SubIfdReader exifReader = new SubIfdReader();
        GpsIfdReader gpsReader = new GpsIfdReader();
        IfdEntryReader entryReader = new IfdEntryReader();
        IfdParser2 previewReader = new IfdParser2();
        PrimaryIfdReader interopReader = new PrimaryIfdReader();
        boolean result = false;
        this.length = offset;
        ByteBuffer Buf = ByteBuffer.allocate(2);
        Buf.position(0);
        this.start = Buf.getShort();
        ByteBuffer ifdStart = ByteBuffer.allocate(18);
        // The TIFF header is read 10 bytes past offset, and this same position is the base given
        // to most readers.
        ifdStart.put(ExifContext.readBytes(this.length + 10, 18));
        ifdStart.position(0);
        ifdStart.position(0);
        // The byte-order mark is read before the buffer order is set; position 4 then yields the
        // first IFD offset in that order.
        ExifContext.setByteOrderA(ifdStart.getShort());
        ExifContext.setFormatType(1);
        if (true == ExifContext.isLittleEndian()) {
            ifdStart.order(ByteOrder.LITTLE_ENDIAN);
        }
        ifdStart.position(4);
        // Example: an offset of 20 and a first IFD offset of 8 register key 0 at 38.
        ExifContext.addEntry(0, this.length + 10 + ifdStart.getInt());
        boolean result2 = true;
        for (int partNum = 0; partNum < ExifContext.getEntries().size(); partNum++) {
            Range entry = (Range) ExifContext.getEntries().get(partNum);
            switch (entry.start) {
                case 0:
                    result2 = ifd0Reader.parse(this.length + 10, entry.end);
                    break;
                case 256:
                    result2 = exifReader.parse(this.length + 10, entry.end);
                    break;
                case 272:
                    // Range 272 is parsed with base 0, unlike the other keys.
                    result2 = previewReader.parse(0, entry.end);
                    break;
                case 288:
                    result2 = interopReader.parse(this.length + 10, entry.end);
                    break;
                case 512:
                    result2 = gpsReader.parse(this.length + 10, entry.end);
                    break;
                case 4096:
                    result2 = entryReader.parse(this.length + 10, entry.end);
                    break;
            }
            // The first failing reader returns result, which is still false, and later ranges stay
            // unread; unknown keys keep the previous result.
            if (true != result2) {
                return result;
            }
        }
        return result2;
    }
}
