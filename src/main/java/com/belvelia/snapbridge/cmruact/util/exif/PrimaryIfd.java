/*
 * Interoperability directory, held by the segment writer as interopWriter. initEntries adds
 * nothing to outputEntries, so ensureEntry here returns false for every tag. When
 * ExifContext.isImageType1() holds, releaseEntries, which the constructor runs, seeds the index
 * and version entries. encodeEntry then stamps their fixed bytes just before each is written.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

public final class PrimaryIfd extends IfdBase {
    final  int interopIndexCount = 4;
    public AsciiEntry interopIndex = new AsciiEntry(0x0001, interopIndexCount);

    final  int interopVersionCount = 4;
    public UndefinedEntry interopVersion = new UndefinedEntry(0x0002, interopVersionCount);

    public PrimaryIfd() {
        super();
        releaseEntries();
        initEntries();
    }

    @Override
    protected void initEntries() {
        outputEntries.clear();
        ExifContext.isImageType2();
    }

    @Override
    public byte[] encodeEntry(int position, String... params) {
        IfdEntry entry = getEntry(position);
        switch (entry.getTag() & 0xFFFF) {
            case 0x0001: {// InteroperabilityIndex
                interopIndex.setData(new byte[]{'R', '9', '8', 0});
                break;
            }
            case 0x0002: {// InteroperabilityVersion
                interopVersion.setData(new byte[]{'0', '1', '0', '0'});
                break;
            }
        }
        return super.encodeEntry(position, params);
    }
    @Override
    public void releaseEntries() {
        super.releaseEntries();
        if (ExifContext.isImageType1()) {
            entries.add(interopIndex);
            entries.add(interopVersion);
        }
    }

    @Override
    public byte[] encodeData(int position, String... params) {
        IfdEntry entry = getEntry(position);

        return super.encodeData(position, params);
    }
}
