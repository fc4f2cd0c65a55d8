/*
 * IFD listing three entries: tag 45056, filled with the ASCII bytes "0100"; tag 45057, set to the
 * long value 2; and an IfdTerminator. Those two values are written on every encodeEntry call, just
 * before IfdBase encodes the entry. When encodeData reaches an entry tagged 45058, it writes into
 * the terminator and records three offsets in the ExifContext header writer (exifStart,
 * thumbStartOffset, thumbLengthOffset) before the base encodes the data.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

public final class InteropIfd extends IfdBase {

    final int makerNoteTagCount;
    public UndefinedEntry makerNoteTag = new UndefinedEntry(45056, 4);

    final int interopIndexTagCount;
    public LongEntry interopIndexTag = new LongEntry(45057, 1);

    final int interopVersionCount;
    public IfdTerminator interopVersion = new IfdTerminator();
    final int interopVersionSize = 32;

    public InteropIfd() {
        this.makerNoteTagCount = 4;

        this.interopIndexTagCount = 1;

        this.interopVersionCount = 2;

        // Entries are built before outputEntries is cleared, so no output entries are selected
        // after construction.
        this.releaseEntries();

        this.outputEntries.clear();
    }

    @Override
    protected final void initEntries() {
        this.outputEntries.clear();
    }

    @Override
    public final byte[] encodeEntry(int entryPosition, String... reserved) {
        switch (super.getEntry(entryPosition).getTag() & 0xffff) {
            case 45056:
                this.makerNoteTag.setData(new byte[]{'0', '1', '0', '0'});
                break;

            case 45057:
                this.interopIndexTag.setLongValue(2);
                break;
        }

        return super.encodeEntry(entryPosition, reserved);
    }

    @Override
    public final void releaseEntries() {
        super.releaseEntries();

        this.entries.add(makerNoteTag);         // 0xb000

        this.entries.add(interopIndexTag);      // 0xb001

        this.entries.add(interopVersion);
    }

    @Override
    public final byte[] encodeData(int entryPosition, String... reserved) {
        switch (super.getEntry(entryPosition).getTag() & 0xffff) {
            case 45058:
                this.interopVersion.clearValue(0);

                // exifStart takes the terminator's first entry offset, read after that entry's
                // value is cleared.
                ExifContext.getHeader().headerWriter.exifStart = this.interopVersion.entryOffset(0);

                this.interopVersion.clearNextOffset();

                this.interopVersion.writeShort((short) 2, 0);
                this.interopVersion.clearShortValue(0);

                this.interopVersion.clearValue(1);

                ExifContext.getHeader().headerWriter.thumbStartOffset = this.interopVersion.entryOffset(1);

                // thumbLengthOffset is derived from the terminator's total size plus 24, not from
                // entryOffset; a total size of 30 gives 54.
                ExifContext.getHeader().headerWriter.thumbLengthOffset = this.interopVersion.getTotalSize() + 16 + 8;
                this.interopVersion.writeShort((short) 0, 1);
                this.interopVersion.clearShortValue(1);
                break;
        }

        return super.encodeData(entryPosition, reserved);
    }
}
