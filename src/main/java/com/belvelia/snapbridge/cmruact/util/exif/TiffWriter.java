/*
 * Builds an Exif APP1 prefix, then a TIFF block holding the thumbnail IFD followed by the Exif
 * sub-IFD. Each IFD is placed at the offset where the previous part ends.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class TiffWriter extends ByteSection {

    private ThumbnailIfd thumbnailIfd = null;
    private ExifSubIfd exifSubIfd = null;

    public int exifLength = -1;
    public int tiffLength = -1;
    public int exifOffsetPos = -1;

    public TiffWriter() {
        this.thumbnailIfd = new ThumbnailIfd();
        this.exifSubIfd = new ExifSubIfd();
    }

    @Override
    protected final boolean buildTiff() {
        // Scratch buffer: everything written below must fit in 65535 bytes, or put throws
        // BufferOverflowException.
        ByteBuffer byteBuffer = ByteBuffer.allocate(65535);

        // The format type is set before the byte order is read, and the chosen order applies to
        // every multi-byte write below.
        ExifContext.setFormatType(1);

        if (true == ExifContext.isLittleEndian()) {
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        }

        // TIFF header: the byte-order mark, 42, and an offset of 8 to the first IFD, which is
        // exactly where this 8-byte header ends.
        byteBuffer.putShort((short) 18761);
        byteBuffer.putShort((short) 42);
        byteBuffer.putInt(8);

        // The offset is the buffer position where the IFD starts, which is 8 for the thumbnail
        // IFD; the sub-IFD's offset then follows the thumbnail IFD's encoded bytes.
        this.thumbnailIfd.setOffset(byteBuffer.position());

        byteBuffer.put(this.thumbnailIfd.encodeIfd());

        this.exifSubIfd.setOffset(byteBuffer.position());

        byteBuffer.put(this.exifSubIfd.encodeIfd());

        int length = byteBuffer.position();

        ((Buffer) byteBuffer).position(0);

        // Only the written length is copied, so 300 used bytes give a 300-byte tiffBuffer.
        this.tiffBuffer = ByteBuffer.allocate(length);
        this.tiffBuffer.put(byteBuffer.array(), 0, length);
        ((Buffer) byteBuffer).clear();

        return true;
    }

    @Override
    protected final boolean buildExif() {
        ByteBuffer byteBuffer = ByteBuffer.allocate(10);

        byteBuffer.put(com.coremedia.iso.Hex.decodeHex("FFE1"));
        // exifLength holds 2, the index of the 2-byte length placeholder that follows the marker.
        this.exifLength = byteBuffer.position();
        byteBuffer.put(com.coremedia.iso.Hex.decodeHex("0000"));
        // The 2 + 2 + 6 bytes exactly fill the 10-byte buffer.
        byteBuffer.put(new byte[]{'E', 'x', 'i', 'f', 0, 0});

        this.exifBuffer = byteBuffer;

        return true;
    }
}
