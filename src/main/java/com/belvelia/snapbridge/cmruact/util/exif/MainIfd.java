/*
 * Main IFD whose entry list, built by releaseEntries, gets make, model, resolutions, software,
 * date/time, YCbCr positioning, the Exif offset and the GPS offset only when ExifContext reports
 * image type 1. setOffset lays out the table from a start offset and first drops the GPS entry
 * when the GPS writer has nothing to write. encodeEntry and encodeData fill in fixed values and
 * the current time just before IfdBase encodes each entry. They also record the positions of the
 * Exif-offset and GPS-offset entries in the ExifContext segment writer. The other entry fields are
 * never added to the entry list.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class MainIfd extends IfdBase {

    final int imageDescriptionCount;
    public AsciiEntry imageDescription = new AsciiEntry(270, 11);

    final int makeCount;
    public AsciiEntry make = new AsciiEntry(271, 6);

    final int modelCount;
    public AsciiEntry model = new AsciiEntry(272, 16);

    final int orientationCount;
    public ShortEntry orientation = new ShortEntry(274, 1, (byte) 0);

    final int xResolutionCount;
    public RationalEntry xResolution = new RationalEntry(282, 1, (byte) 0);

    final int yResolutionCount;
    public RationalEntry yResolution = new RationalEntry(283, 1, (byte) 0);

    final int resolutionUnitCount;
    public ShortEntry resolutionUnit = new ShortEntry(296, 1, (byte) 0);

    final int softwareCount;
    public AsciiEntry software = new AsciiEntry(305, 25);

    final int dateTimeCount;
    public DateTimeEntry dateTime = new DateTimeEntry();

    final int whitePointCount;
    public RationalEntry whitePoint = new RationalEntry(318, 2, (byte) 0);

    final int primaryChromaticitiesCount;
    public RationalEntry primaryChromaticities = new RationalEntry(319, 6, (byte) 0);

    final int yCbCrCoefficientsCount;
    public RationalEntry yCbCrCoefficients = new RationalEntry(529, 3, (byte) 0);

    final int artistCount;
    public AsciiEntry artist = new AsciiEntry(315, 37);

    final int yCbCrPositioningCount;
    public ShortEntry yCbCrPositioning = new ShortEntry(531, 1, (byte) 0);

    final int copyrightCount;
    public AsciiEntry copyright = new AsciiEntry(33432, 55);

    final int exifOffsetCount;
    public LongEntry exifOffset = new LongEntry(34665, 1);

    final int gpsOffsetCount;
    public LongEntry gpsOffset = new LongEntry(34853, 1);

    final int subfileTypeCount;
    public LongEntry subfileType = new LongEntry(254, 1);

    final int imageWidthCount;
    public LongEntry imageWidth = new LongEntry(256, 1);

    final int imageLengthCount;
    public LongEntry imageLength = new LongEntry(257, 1);

    final int bitsPerSampleCount;
    public ShortEntry bitsPerSample = new ShortEntry(258, 3, (byte) 0);

    final int compressionCount;
    public ShortEntry compression = new ShortEntry(259, 1, (byte) 0);

    final int photometricInterpretationCount;
    public ShortEntry photometricInterpretation = new ShortEntry(262, 1, (byte) 0);

    final int samplesPerPixelCount;
    public ShortEntry samplesPerPixel = new ShortEntry(277, 1, (byte) 0);

    final int rowsPerStripCount;
    public LongEntry rowsPerStrip = new LongEntry(278, 1);

    final int planarConfigurationCount;
    public ShortEntry planarConfiguration = new ShortEntry(284, 1, (byte) 0);

    final int subIfdsCount;
    public LongEntry subIfds = new LongEntry(330, 2);

    final int referenceBlackWhiteCount;
    public RationalEntry referenceBlackWhite = new RationalEntry(532, 6, (byte) 0);

    final int dateTimeOriginalCount;
    public AsciiEntry dateTimeOriginal = new AsciiEntry(36867, 20);

    final int makerNoteDataCount;
    public ByteEntry makerNoteData = new ByteEntry(37398, 4);

    public MainIfd() {
        this.imageDescriptionCount = 11;

        this.makeCount = 6;

        this.modelCount = 16;

        this.orientationCount = 1;

        this.xResolutionCount = 1;

        this.yResolutionCount = 1;

        this.resolutionUnitCount = 1;

        this.softwareCount = 25;

        this.dateTimeCount = 20;

        this.whitePointCount = 2;

        this.primaryChromaticitiesCount = 6;

        this.yCbCrCoefficientsCount = 3;

        this.artistCount = 37;

        this.yCbCrPositioningCount = 1;

        this.copyrightCount = 55;

        this.exifOffsetCount = 1;

        this.gpsOffsetCount = 1;

        this.subfileTypeCount = 1;

        this.imageWidthCount = 1;

        this.imageLengthCount = 1;

        this.bitsPerSampleCount = 3;

        this.compressionCount = 1;

        this.photometricInterpretationCount = 1;

        this.samplesPerPixelCount = 1;

        this.rowsPerStripCount = 1;

        this.planarConfigurationCount = 1;

        this.subIfdsCount = 2;

        this.referenceBlackWhiteCount = 6;

        this.dateTimeOriginalCount = 20;

        this.makerNoteDataCount = 4;

        // releaseEntries runs before initEntries. The entry list then depends on image type 1, and
        // the output list on image type 2.
        this.releaseEntries();

        this.initEntries();
    }

    @Override
    protected final void initEntries() {
        this.outputEntries.clear();

        // Only for image type 2 does the output list hold date/time, GPS offset and Exif offset;
        // otherwise it stays empty.
        if (ExifContext.isImageType2()) {
            this.outputEntries.add(this.dateTime);
            this.outputEntries.add(this.gpsOffset);
            this.outputEntries.add(this.exifOffset);
        }
    }

    @Override
    public final void setOffset(int offset) {
        // entryCount is refreshed after each removal, because both the loop bound and the table
        // size below use it.
        int entryCount = super.getEntryCount();

        // Drop the GPS offset entry when no GPS data can be encoded
        for (int i = 0; i < entryCount; i++) {
            if (34853 != (this.entries.get(i).getTag() & 0xffff)) {
                continue;
            }

            // The GPS entry stays only when the GPS writer has entries; encodeEntry applies the
            // same test.
            if (true == ExifContext.getHeader().segmentWriter.gpsWriter.hasEntries()) {
                continue;
            }

            this.entries.remove(i);
            entryCount = super.getEntryCount();

            // Stepping back re-examines this index, which now holds the entry that followed the
            // removed one.
            i--;
        }

        // The table is a 2-byte entry count, 12 bytes per entry and a 4-byte next-IFD offset, so
        // ten entries take 2 + 120 + 4 = 126 bytes.
        int entryTotalSize = 2 + (entryCount * 12) + 4;

        // Out-of-line values start right after the table: with an offset of 8 and ten entries, the
        // first one goes at 134.
        int prefix = offset + entryTotalSize;

        this.baseOffset = offset;

        int postfix = 0;

        for (int i = 0; i < entryCount; i++) {
            IfdEntry entry = this.entries.get(i);

            // Only values longer than 4 bytes get an offset. Each one advances by its padded
            // getBytes length, so a 6-byte value at 134 puts the next value at 140.
            if (true == entry.isLongValue()) {
                entry.setOffset(prefix + postfix);

                postfix += entry.getBytes().length;
            }
        }

        // totalSize covers the table plus all out-of-line values.
        totalSize = entryTotalSize + postfix;
    }

    @Override
    public final byte[] encodeEntry(int entryPosition, String... reserved) {
        // Each case sets a value or records a position before the base encodes the entry. The GPS
        // case instead returns null when there is no GPS data, so callers must accept a null
        // result.
        switch (super.getEntry(entryPosition).getTag() & 0xffff) {
            case 296:
                this.resolutionUnit.writeShortValue((short) 2, 0);

                break;

            case 531:
                this.yCbCrPositioning.writeShortValue((short) 1, 0);

                break;

            case 34665:
                ExifContext.getHeader().segmentWriter.interopOffsetPos = super.entryOffset(entryPosition);

                break;

            case 34853:
                boolean gpsRet = ExifContext.getHeader().segmentWriter.gpsWriter.hasEntries();

                if (false == gpsRet) {
                    // setOffset removes this same entry under the same condition; this check
                    // covers encoding that happens without a prior setOffset.
                    return null;
                }

                ExifContext.getHeader().segmentWriter.gpsOffsetPos = super.entryOffset(entryPosition);

                break;
        }

        return super.encodeEntry(entryPosition, reserved);
    }

    @Override
    public final void releaseEntries() {
        super.releaseEntries();

        // The entries are added in ascending tag order, as the trailing hex values show, and
        // gpsOffset (tag 34853) comes last.
        if (true == ExifContext.isImageType1()) {
            this.entries.add(make);     // 010f
            this.entries.add(model);    // 0110
            this.entries.add(xResolution);      // 011a
            this.entries.add(yResolution);      // 011b
            this.entries.add(resolutionUnit);   // 0128
            this.entries.add(software);     // 0131
            this.entries.add(dateTime);     // 0132
            this.entries.add(yCbCrPositioning); // 0213
            this.entries.add(exifOffset);   // 8769

            this.entries.add(gpsOffset);
        }
    }

    @Override
    public final byte[] encodeData(int entryPosition, String... reserved) {
        switch (super.getEntry(entryPosition).getTag() & 0xffff) {
            case 282:
                // Both resolution entries are filled through writeResolution300 and
                // writeDenominatorOne each time their data is encoded.
                this.xResolution.writeResolution300();
                this.xResolution.writeDenominatorOne();

                break;

            case 283:
                this.yResolution.writeResolution300();
                this.yResolution.writeDenominatorOne();

                break;

            case 306:
                if (true == ExifContext.isImageType1()) {
                    // The time is read at encode time, not at construction. The 19-character
                    // result is shorter than the 20-count entry, so setData copies it into a
                    // zeroed buffer and the string ends with a zero byte.
                    this.dateTime.setData(new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").format(new Date(System.currentTimeMillis())).getBytes());
                }

                break;
        }

        return super.encodeData(entryPosition, reserved);
    }
}
