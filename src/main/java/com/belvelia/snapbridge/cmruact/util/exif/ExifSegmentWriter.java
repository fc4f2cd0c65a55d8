/*
 * Builds a marker segment for a generated image. buildExif writes the marker, a zero length
 * placeholder and the Exif identifier. buildTiff lays out a TIFF header, then IFD0, the exifWriter
 * IFD, a GPS IFD when it has entries and the interopWriter IFD. For an original at least 160
 * pixels on one side it adds the thumbnail IFD and JPEG data. While they encode, the IFD writers
 * fill the public *Pos fields with the places where pointers must go; patchOffsets runs after both
 * buffers exist and writes the length and those pointers from each IFD's base offset.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ExifSegmentWriter extends ByteSection {
    MainIfd ifd0Writer;
    ExifMainIfd ifdMainWriter;
    GpsIfd gpsWriter;
    SubIfd exifWriter;
    PrimaryIfd interopWriter;
    MakerNoteWriter previewWriter;
    /**
     * Placeholder positions start at -1 until a build step or encoder sets them; patchOffsets
     * writes at each one.
     */
    public int lengthFieldPos = -1;
    public int ifd0OffsetPos = -1;
    public int ifdMainOffsetPos = -1;
    public int gpsOffsetPos = -1;
    public int interopOffsetPos = -1;
    public int previewOffsetPos = -1;
    public int thumbOffsetPos = -1;
    public int thumbStartPos = -1;
    public int thumbLengthPos = -1;
    public int thumbLength = -1;

    public ExifSegmentWriter() {
        this.ifd0Writer = null;
        this.ifdMainWriter = null;
        this.gpsWriter = null;
        this.exifWriter = null;
        this.interopWriter = null;
        this.previewWriter = null;
        this.ifd0Writer = new MainIfd();
        this.ifdMainWriter = new ExifMainIfd();
        this.gpsWriter = new GpsIfd();
        this.exifWriter = new SubIfd();
        this.interopWriter = new PrimaryIfd();
        this.previewWriter = new MakerNoteWriter();
    }

    @Override
    public final boolean buildTiff() {
        // Scratch buffer of 65535 bytes; put throws BufferOverflowException if the layout grows
        // past it.
        ByteBuffer buf = ByteBuffer.allocate(65535);
        ExifContext.setFormatType(1);
        if (true == ExifContext.isLittleEndian()) {
            buf.order(ByteOrder.LITTLE_ENDIAN);
        }
        buf.putShort(ExifContext.getByteOrderA());
        buf.putShort((short) 42);
        // The first IFD follows this 8-byte header directly, so its offset is always 8.
        buf.putInt(8);
        // Each setOffset gets the buffer position before its IFD is appended, which gives offsets
        // relative to the TIFF header start.
        this.ifd0Writer.setOffset(buf.position());
        buf.put(this.ifd0Writer.encodeIfd(new String[0]));
        this.exifWriter.setOffset(buf.position());
        buf.put(this.exifWriter.encodeIfd(new String[0]));
        // With no GPS entries nothing is written here; patchOffsets skips the GPS pointer whenever
        // gpsOffsetPos is negative.
        if (true == ExifContext.getHeader().segmentWriter.gpsWriter.hasEntries()) {
            this.gpsWriter.setOffset(buf.position());
            buf.put(this.gpsWriter.encodeIfd(new String[0]));
        }
        this.interopWriter.setOffset(buf.position());
        buf.put(this.interopWriter.encodeIfd(new String[0]));
        int thumbWidth = ExifContext.getOriginal().getWidth();
        int thumbHeight = ExifContext.getOriginal().getHeight();
        // Example: a 200x100 original passes; a 120x150 one does not, so no thumbnail IFD or data
        // is written and thumbStartPos and thumbLength stay -1.
        if (thumbWidth >= 160 || thumbHeight >= 160) {
            this.ifdMainWriter.setOffset(buf.position());
            buf.put(this.ifdMainWriter.encodeIfd(new String[0]));
            this.thumbStartPos = buf.position();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            BufferedOutputStream thumbPtr = new BufferedOutputStream(byteArrayOutputStream);
            ExifContext.getThumbnail().compress(Bitmap.CompressFormat.JPEG, 85, thumbPtr);
            byte[] jpgData = byteArrayOutputStream.toByteArray();
            // Bytes before the found offset are dropped and two marker bytes are prepended, so the
            // length is jpgData.length - sofOffset + 2; 5000 bytes with the offset at 600 give
            // 4402.
            int sofOffset = ImageUtils.findJpegSofOffset(jpgData);
            if (sofOffset >= 0) {
                ByteBuffer thumb = ByteBuffer.allocate((jpgData.length - sofOffset) + 2);
                thumb.order(ByteOrder.BIG_ENDIAN);
                thumb.put(com.coremedia.iso.Hex.decodeHex("FFD8"));
                thumb.put(jpgData, sofOffset, jpgData.length - sofOffset);
                this.thumbLength = thumb.array().length;
                buf.put(thumb.array());
            } else {
                // No frame marker: no thumbnail is written.
                this.thumbLength = 0;
            }
        }
        // Only the used bytes are copied, so tiffBuffer.array().length is exactly the TIFF length
        // that patchOffsets adds.
        int len = buf.position();
        buf.position(0);
        this.tiffBuffer = ByteBuffer.allocate(len);
        this.tiffBuffer.put(buf.array(), 0, len);
        buf.clear();
        return true;
    }

    @Override
    protected final boolean buildExif() {
        // Ten bytes: 2 marker, 2 length and 6 identifier, which puts lengthFieldPos at 2.
        ByteBuffer exif = ByteBuffer.allocate(10);
        exif.put(com.coremedia.iso.Hex.decodeHex("FFE1"));
        this.lengthFieldPos = exif.position();
        exif.put(com.coremedia.iso.Hex.decodeHex("0000"));
        exif.put(new byte[]{'E', 'x', 'i', 'f', 0, 0});
        this.exifBuffer = exif;
        return true;
    }

    public final void patchOffsets() {
        // The segment length counts its own field but not the marker, hence minus 2; a 10-byte
        // exif buffer and a 1000-byte TIFF give 1008.
        int lengthValue = (this.exifBuffer.array().length - 2) + this.tiffBuffer.array().length;
        putShortAt(this.lengthFieldPos, (short) lengthValue);
        // Writes ifdMainWriter's base offset at the position ifd0Writer reports as its end.
        putIntAt(this.ifd0Writer.getEndOffset(), this.ifdMainWriter.getBaseOffset());
        putIntAt(this.ifd0OffsetPos, this.ifd0Writer.getBaseOffset());
        putIntAt(this.ifdMainOffsetPos, this.ifdMainWriter.getBaseOffset());
        if (this.gpsOffsetPos >= 0) {
            putIntAt(this.gpsOffsetPos, this.gpsWriter.getBaseOffset());
        }
        // The pairing is crossed: interopOffsetPos gets exifWriter's base and previewOffsetPos
        // gets interopWriter's base.
        putIntAt(this.interopOffsetPos, this.exifWriter.getBaseOffset());
        putIntAt(this.previewOffsetPos, this.interopWriter.getBaseOffset());
        putIntAt(this.thumbOffsetPos, this.thumbStartPos);
        putIntAt(this.thumbLengthPos, this.thumbLength);
    }
}
