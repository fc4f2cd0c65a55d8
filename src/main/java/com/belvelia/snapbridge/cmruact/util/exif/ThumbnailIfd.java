/*
 * IFD that keeps ten typed entry fields but lists only the Exif-offset entry for encoding, and
 * selects no output entries. While that entry is encoded, its position within the IFD is stored in
 * exifOffsetPos of the TiffWriter reached through ExifContext.getIfd(), before IfdBase produces
 * the bytes. The count fields repeat the counts given to the entry constructors.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

public final class ThumbnailIfd extends IfdBase {

    final int makeCount;
    public AsciiEntry makeEntry = new AsciiEntry(271, 18);

    final int modelCount;
    public AsciiEntry modelEntry = new AsciiEntry(272, 12);

    final int xResolutionCount;
    public RationalEntry xResolutionEntry = new RationalEntry(282, 1, (byte) 0);

    final int yResolutionCount;
    public RationalEntry yResolutionEntry = new RationalEntry(283, 1, (byte) 0);

    final int resolutionUnitCount;
    public ShortEntry resolutionUnitEntry = new ShortEntry(296, 1, (byte) 0);

    final int softwareCount;
    public AsciiEntry softwareEntry = new AsciiEntry(305, 11);

    final int dateTimeCount;
    public DateTimeEntry dateTimeEntry = new DateTimeEntry();

    final int yCbCrPositioningCount;
    public ShortEntry yCbCrPositioningEntry = new ShortEntry(531, 1, (byte) 0);

    final int exifOffsetCount;
    public LongEntry exifOffsetEntry = new LongEntry(34665, 1);

    final int gpsOffsetCount;
    public LongEntry gpsOffsetEntry = new LongEntry(34853, 1);

    public ThumbnailIfd() {
        this.makeCount = 18;

        this.modelCount = 12;

        this.xResolutionCount = 1;

        this.yResolutionCount = 1;

        this.resolutionUnitCount = 1;

        this.softwareCount = 11;

        this.dateTimeCount = 20;

        this.yCbCrPositioningCount = 1;

        this.exifOffsetCount = 1;

        this.gpsOffsetCount = 1;

        // Entries are built first, then outputEntries is cleared, which matches what initEntries
        // does.
        this.releaseEntries();

        this.outputEntries.clear();
    }

    @Override
    protected final void initEntries() {
        this.outputEntries.clear();
    }

    @Override
    public final byte[] encodeEntry(int entryPosition, String... reserved) {
        // Masking undoes the signed-short storage of the tag, so 34665 can match.
        switch (super.getEntry(entryPosition).getTag() & 0xffff) {
            case 34665:
                // Exif IFD Offset
                ExifContext.getIfd().tiffWriter.exifOffsetPos = super.entryOffset(entryPosition);
                break;
        }

        return super.encodeEntry(entryPosition, reserved);
    }

    @Override
    public final void releaseEntries() {
        // The base entries come first, and exifOffsetEntry is appended last.
        super.releaseEntries();

        this.entries.add(this.exifOffsetEntry);
    }
}
