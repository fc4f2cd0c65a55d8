/*
 * Builds a second marker segment. buildExif writes the marker bytes, a zero length placeholder and
 * a four-byte identifier into an 8-byte buffer. buildTiff writes a TIFF header with a constant
 * order mark and then one IFD from ifdWriter, and copies only the used bytes into tiffBuffer.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class TiffHeaderWriter extends ByteSection {
    private InteropIfd ifdWriter;
    public int ifd0Offset = -1;
    int tiffStart = -1;
    private int ifdInteropOffset = -1;
    int thumbStartOffset = -1;
    int thumbLengthOffset = -1;
    int exifStart = -1;
    private int exifOffset = -1;

    public TiffHeaderWriter() {
        this.ifdWriter = null;
        this.ifdWriter = new InteropIfd();
    }

    @Override
    public final boolean buildTiff() {
        ByteBuffer buf = ByteBuffer.allocate(65535);
        ExifContext.setFormatType(2);
        if (ExifContext.isLittleEndian()) {
            buf.order(ByteOrder.LITTLE_ENDIAN);
        }
        // "II" byte order mark
        buf.putShort((short) 18761);
        buf.putShort((short) 42);
        buf.putInt(8);
        this.ifdWriter.setOffset(buf.position());
        // The IFD is placed at offset 8, right after the 8-byte header.
        buf.put(this.ifdWriter.encodeIfd(new String[0]));
        int len = buf.position();
        buf.position(0);
        this.tiffBuffer = ByteBuffer.allocate(len);
        this.tiffBuffer.put(buf.array(), 0, len);
        buf.clear();
        return true;
    }

    @Override
    public final boolean buildExif() {
        ByteBuffer exif = ByteBuffer.allocate(8);
        exif.put(com.coremedia.iso.Hex.decodeHex("FFE2"));
        // ifd0Offset records the position of the length placeholder, which is 2, right after the
        // marker.
        this.ifd0Offset = exif.position();
        exif.put(com.coremedia.iso.Hex.decodeHex("0000"));
        exif.put(new byte[]{'M', 'P', 'F', 0});
        this.exifBuffer = exif;
        return true;
    }
}
