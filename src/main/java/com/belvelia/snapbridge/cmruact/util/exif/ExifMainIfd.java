/*
 * Holds the fixed entries of the thumbnail IFD and fills their values while that IFD is encoded.
 * The constructor creates seven entry objects, and releaseEntries registers six of them;
 * ycbcrPositioningTag stays a field but is not added. encodeEntry writes the constant compression
 * and unit values and records where the thumbnail offset and length entries land, so
 * ExifSegmentWriter.patchOffsets can fill those values once the thumbnail is placed. encodeData
 * writes 300/1 into both resolution rationals before the base class serializes them.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

public final class ExifMainIfd extends IfdBase {
    final int compressionCount;
    public ShortEntry compressionTag;
    final int xResolutionCount;
    public RationalEntry xResolution;
    final int yResolutionCount;
    public RationalEntry yResolution;
    final int resolutionUnitCount;
    public ShortEntry resolutionUnit;
    final int thumbOffsetCount;
    public LongEntry thumbOffsetTag;
    final int thumbLengthCount;
    public LongEntry thumbLengthTag;
    final int ycbcrPositioningCount;
    public ShortEntry ycbcrPositioningTag;

    @Override
    protected final void initEntries() {
        // Only outputEntries is cleared; the entries registered by releaseEntries stay in place.
        this.outputEntries.clear();
    }

    /**
     * The byte argument picks the constructors that use the standard SHORT (3) and RATIONAL (5)
     * type codes.
     */
    public ExifMainIfd() {
        this.compressionCount = 1;
        this.compressionTag = new ShortEntry(259, 1, (byte) 0);
        this.xResolutionCount = 1;
        this.xResolution = new RationalEntry(282, 1, (byte) 0);
        this.yResolutionCount = 1;
        this.yResolution = new RationalEntry(283, 1, (byte) 0);
        this.resolutionUnitCount = 1;
        this.resolutionUnit = new ShortEntry(296, 1, (byte) 0);
        this.thumbOffsetCount = 1;
        this.thumbOffsetTag = new LongEntry(513, 1);
        this.thumbLengthCount = 1;
        this.thumbLengthTag = new LongEntry(514, 1);
        this.ycbcrPositioningCount = 1;
        this.ycbcrPositioningTag = new ShortEntry(531, 1, (byte) 0);
        releaseEntries();
        this.outputEntries.clear();
    }

    @Override
    public final byte[] encodeEntry(int index, String... args) {
        // Masking turns the signed short tag into its unsigned value, so tags above 32767 would
        // still match their cases.
        int type = super.getEntry(index).getTag() & 65535;
        switch (type) {
            case 259:
                // compression: JPEG
                this.compressionTag.writeShortValue((short) 6, 0);
                break;
            case 296:
                // resolution unit: inch
                this.resolutionUnit.writeShortValue((short) 2, 0);
                break;
            case 513:
                // Stores the position of this entry's value field; patchOffsets later writes
                // thumbStartPos there, and for tag 514 thumbLength.
                ExifContext.getHeader().segmentWriter.thumbOffsetPos = entryOffset(index);
                break;
            case 514:
                ExifContext.getHeader().segmentWriter.thumbLengthPos = entryOffset(index);
                break;
        }
        // The constants are written into the entry before the base class encodes it, so the output
        // carries them.
        return super.encodeEntry(index, args);
    }

    @Override
    public final void releaseEntries() {
        super.releaseEntries();
        this.entries.add(this.compressionTag);
        this.entries.add(this.xResolution);
        this.entries.add(this.yResolution);
        this.entries.add(this.resolutionUnit);
        this.entries.add(this.thumbOffsetTag);
        this.entries.add(this.thumbLengthTag);
    }

    @Override
    public final byte[] encodeData(int index, String... args) {
        int type = super.getEntry(index).getTag() & 65535;
        switch (type) {
            case 282:
                // Numerator 300 and denominator 1 are set before super.encodeData serializes the
                // data area.
                this.xResolution.writeResolution300();
                this.xResolution.writeDenominatorOne();
                break;
            case 283:
                this.yResolution.writeResolution300();
                this.yResolution.writeDenominatorOne();
                break;
        }
        return super.encodeData(index, args);
    }
}
