/*
 * Sub-IFD that keeps ten typed entries as fields but lists only the pixel-Y-dimension and
 * color-space entries, in that order, for encoding. Just before IfdBase encodes either of those
 * two entries, encodeEntry fills it from the dimensions of the ExifContext preview bitmap. No
 * output entries are selected after construction. The count fields repeat the counts passed to the
 * entry constructors.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

public final class ExifSubIfd extends IfdBase {

    final int exifVersionCount;
    public UndefinedEntry exifVersion = new UndefinedEntry(36864, 4);

    final int dateTimeOriginalCount;
    public AsciiEntry dateTimeOriginalEntry = new AsciiEntry(36867, 20);

    final int dateTimeDigitizedCount;
    public AsciiEntry dateTimeDigitizedEntry = new AsciiEntry(36868, 20);

    final int componentsConfigurationCount;
    public UndefinedEntry componentsConfiguration = new UndefinedEntry(37121, 4);

    final int makerNoteCount;
    public MakerNoteIfd makerNote = new MakerNoteIfd();

    final int flashpixVersionCount;
    public UndefinedEntry flashpixVersion = new UndefinedEntry(40960, 4);

    final int pixelXDimensionCount;
    public ShortEntry pixelXDimension = new ShortEntry(40961, 1, (byte) 0);

    final int pixelYDimensionCount;
    public ShortEntry pixelYDimension = new ShortEntry(40962, 1, (byte) 0);

    final int colorSpaceCount;
    public ShortEntry colorSpace = new ShortEntry(40963, 1, (byte) 0);

    final int interopOffsetCount;
    public LongEntry interopOffset = new LongEntry(40965, 1);

    public ExifSubIfd() {
        this.exifVersionCount = 4;

        this.dateTimeOriginalCount = 20;

        this.dateTimeDigitizedCount = 20;

        this.componentsConfigurationCount = 4;

        this.makerNoteCount = 1;

        this.flashpixVersionCount = 4;

        this.pixelXDimensionCount = 1;

        this.pixelYDimensionCount = 1;

        this.colorSpaceCount = 1;

        this.interopOffsetCount = 1;

        // The entry list is built first, then outputEntries is cleared, which matches what
        // initEntries does.
        this.releaseEntries();

        this.outputEntries.clear();
    }

    @Override
    protected final void initEntries() {
        this.outputEntries.clear();
    }

    @Override
    public final byte[] encodeEntry(int entryPosition, String... reserved) {
        // Tags are stored as signed shorts, so masking with 0xffff recovers values above 32767,
        // such as 40962, for the comparison.
        switch (super.getEntry(entryPosition).getTag() & 0xffff) {
            case 40962:
            	// The dimension is cast to short, so a value above 32767 wraps to a negative
            	// number.
            	this.pixelYDimension.writeShortValue((short) ExifContext.getPreview().getWidth(), 0);
                break;

            case 40963:
            	this.colorSpace.writeShortValue((short) ExifContext.getPreview().getHeight(), 0);
                break;
        }

        return super.encodeEntry(entryPosition, reserved);
    }

    @Override
    public final void releaseEntries() {
        // The base entries come first; the two listed entries are then appended in ascending tag
        // order.
        super.releaseEntries();

        this.entries.add(pixelYDimension);  // a002

        this.entries.add(colorSpace);   // a003
    }
}
