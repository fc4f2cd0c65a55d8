/*
 * Exif sub-directory with one field per supported tag. When ExifContext.isImageType1() holds,
 * releaseEntries seeds ten default entries. When isImageType2() holds, a reader can instead add
 * interopOffset, makerNote and sceneCaptureType on demand. Encoding works with the segment
 * writer's previewWriter: setOffset places it at the MakerNote value offset and sizes makerNote
 * from it, and encodeData embeds its encoded bytes as the MakerNote value. encodeEntry also
 * records where the InteropOffset value is written. setOffset therefore has to precede encodeIfd
 * for this directory and the preview data to line up.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

public final class SubIfd extends IfdBase {
    final int exposureTimeCount = 1;
    public RationalEntry exposureTime = new RationalEntry(0x829A, exposureTimeCount, (byte) 0); //ExposureTime

    final int fNumberCount = 1;
    public RationalEntry fNumber = new RationalEntry(0x829D, fNumberCount, (byte) 0); //FNumber

    final int exposureProgramCount = 1;
    public ShortEntry exposureProgram = new ShortEntry(0x8822, exposureProgramCount, (byte) 0); //ExposureProgram

    final int isoSpeedRatingsCount = 1;
    public ShortEntry isoSpeedRatings = new ShortEntry(0x8827, isoSpeedRatingsCount, (byte) 0); //ISOSpeedRatings

    final int sensitivityTypeCount = 1;
    public ShortEntry sensitivityType = new ShortEntry(0x8830, sensitivityTypeCount, (byte) 0); //SensitivityType

    final int exifVersionCount = 4;
    public UndefinedEntry exifVersion = new UndefinedEntry(0x9000, exifVersionCount); //ExifVersion

    /**
     * Twenty counts the 19 characters of an Exif date-time plus its terminating NUL.
     */
    final int dateTimeOriginalCount = 20;
    public AsciiEntry dateTimeOriginal = new AsciiEntry(0x9003, dateTimeOriginalCount); //DateTimeOriginal

    final int dateTimeDigitizedCount = 20;
    public AsciiEntry dateTimeDigitized = new AsciiEntry(0x9004, dateTimeDigitizedCount); //DateTimeDigitized

    final  int componentsConfigurationCount = 4;
    public UndefinedEntry componentsConfiguration = new UndefinedEntry(0x9101, componentsConfigurationCount); //ComponentsConfiguration

    final int compressedBitsPerPixelCount = 1;
    public RationalEntry compressedBitsPerPixel = new RationalEntry(0x9102, compressedBitsPerPixelCount, (byte) 0); //CompressedBitsPerPixel

    final int exposureBiasValueCount = 1;
    public RationalTagEntry exposureBiasValue = new RationalTagEntry(0x9204, exposureBiasValueCount); //ExposureBiasValue

    final int maxApertureValueCount = 1;
    public RationalEntry maxApertureValue = new RationalEntry(0x9205, maxApertureValueCount, (byte) 0); //MaxApertureValue

    final int meteringModeCount = 1;
    public ShortEntry meteringMode = new ShortEntry(0x9207, meteringModeCount, (byte) 0); //MeteringMode

    final int lightSourceCount = 1;
    public ShortEntry lightSource = new ShortEntry(0x9208, lightSourceCount, (byte) 0); //LightSource

    final int flashCount = 1;
    public ShortEntry flash = new ShortEntry(0x9209, flashCount, (byte) 0); //Flash

    final int focalLengthCount = 1;
    public RationalEntry focalLength = new RationalEntry(0x920A, focalLengthCount, (byte) 0); //FocalLength

    final int makerNoteCount = 1;
    /**
     * A MakerNoteIfd object holds this entry. setOffset and encodeData recognise it by tag 0x927C
     * and fill its size and bytes from previewWriter.
     */
    public MakerNoteIfd makerNote = new MakerNoteIfd(); //MakerNote

    final int userCommentCount = 44;
    public UndefinedEntry userComment = new UndefinedEntry(0x9286, userCommentCount); //UserComment

    final int subSecTimeCount = 3;
    public AsciiEntry subSecTime = new AsciiEntry(0x9290, subSecTimeCount); //SubSecTime

    final int subSecTimeOriginalCount = 3;
    public AsciiEntry subSecTimeOriginal = new AsciiEntry(0x9291, subSecTimeOriginalCount); //SubSecTimeOriginal

    final int subSecTimeDigitizedCount = 3;
    public AsciiEntry subSecTimeDigitized = new AsciiEntry(0x9292, subSecTimeDigitizedCount); //SubSecTimeDigitized

    final int flashpixVersionCount = 4;
    public UndefinedEntry flashpixVersion = new UndefinedEntry(0xA000, flashpixVersionCount); //FlashpixVersion

    final int colorSpaceCount = 1;
    public ShortEntry colorSpace = new ShortEntry(0xA001, colorSpaceCount, (byte) 0); //ColorSpace

    final int pixelXDimensionCount = 1;
    public ShortEntry pixelXDimension = new ShortEntry(0xA002, pixelXDimensionCount, (byte) 0); //PixelXDimension
    /**
     * Two objects share tag 0xA002. releaseEntries seeds the 16-bit one, and SubIfdReader adds
     * whichever one matches the type it reads. encodeEntry writes the width into the variant whose
     * type is in the list.
     */
    public LongEntry  pixelXDimensionLong = new LongEntry(0xA002, pixelXDimensionCount); //PixelXDimension

    final int pixelYDimensionCount = 1;
    public ShortEntry pixelYDimension = new ShortEntry(0xA003, pixelYDimensionCount, (byte) 0); //PixelYDimension
    /**
     * Same short/long pairing as the X dimension, used for the height.
     */
    public LongEntry  pixelYDimensionLong = new LongEntry(0xA003, pixelYDimensionCount); //PixelYDimension

    final int interopOffsetCount = 1;
    /**
     * encodeEntry records the position of this entry's value field as previewOffsetPos.
     */
    public LongEntry interopOffset = new LongEntry(0xA005, interopOffsetCount); //InteroperabilityOffset

    final int sensingMethodCount = 1;
    public ShortEntry sensingMethod = new ShortEntry(0xA217, sensingMethodCount, (byte) 0); //SensingMethod

    final int fileSourceCount = 1;
    public UndefinedEntry fileSource = new UndefinedEntry(0xA300, fileSourceCount); //FileSource

    final int sceneTypeCount = 1;
    public UndefinedEntry sceneType = new UndefinedEntry(0xA301, sceneTypeCount); //SceneType

    final int cfaPatternCount = 8;
    public UndefinedEntry cfaPattern = new UndefinedEntry(0xA302, cfaPatternCount); //CFAPattern

    final int customRenderedCount = 1;
    public ShortEntry customRendered = new ShortEntry(0xA401, customRenderedCount, (byte) 0); //CustomRendered

    final int exposureModeCount = 1;
    public ShortEntry exposureMode = new ShortEntry(0xA402, exposureModeCount, (byte) 0); //ExposureMode

    final int whiteBalanceCount = 1;
    public ShortEntry whiteBalance = new ShortEntry(0xA403, whiteBalanceCount, (byte) 0); //WhiteBalance

    final int digitalZoomRatioCount = 1;
    public RationalEntry digitalZoomRatio = new RationalEntry(0xA404, digitalZoomRatioCount, (byte) 0); //DigitalZoomRatio

    final int focalLengthIn35mmFilmCount = 1;
    public ShortEntry focalLengthIn35mmFilm = new ShortEntry(0xA405, focalLengthIn35mmFilmCount, (byte) 0); //FocalLengthIn35mmFormat

    final  int sceneCaptureTypeCount = 1;
    public ShortEntry sceneCaptureType = new ShortEntry(0xA406, sceneCaptureTypeCount, (byte) 0); //SceneCaptureType

    final int gainControlCount = 1;
    public ShortEntry gainControl = new ShortEntry(0xA407, gainControlCount, (byte) 0); //GainControl

    final int contrastCount = 1;
    public ShortEntry contrast = new ShortEntry(0xA408, contrastCount, (byte) 0); //Contrast

    final int saturationCount = 1;
    public ShortEntry saturation = new ShortEntry(0xA409, saturationCount, (byte) 0); //Saturation

    final int sharpnessCount = 1;
    public ShortEntry sharpness = new ShortEntry(0xA40A, sharpnessCount, (byte) 0); //Sharpness

    final int subjectDistanceRangeCount = 1;
    public ShortEntry subjectDistanceRange = new ShortEntry(0xA40C, subjectDistanceRangeCount, (byte) 0); //SubjectDistanceRange

    final int gammaCount  = 1;
    public RationalEntry gamma  = new RationalEntry(0xA500, gammaCount, (byte) 0); //Gamma

    /**
     * The IfdBase constructor ran initEntries before these fields were initialized, so any entries
     * it added were null. releaseEntries then seeds the default list, and initEntries rebuilds the
     * on-demand list with the real objects.
     */
    public SubIfd() {
        super();
        releaseEntries();
        initEntries();
    }

    @Override
    protected void initEntries() {
        outputEntries.clear();
        if (ExifContext.isImageType2()) {
            outputEntries.add(interopOffset);
            outputEntries.add(makerNote);
            outputEntries.add(sceneCaptureType);
        }
    }

    @Override
    public void setOffset(int offset) {
        int currentOffset = offset;
        int numberOfEntries = getEntryCount();

        // calculate the amount of data following the directory
        // NumberOfEntry(2byte) + NextOffset(4byte) + Entry(12byte) * NumberOfEntry
        int offsetSum = 2 + 4 + (entrySize * numberOfEntries);
        currentOffset += offsetSum;

        baseOffset = offset;
        totalSize  = 0;

        // assign correct offset to entries
        for (int i = 0; i < numberOfEntries; ++i) {
            IfdEntry entry = entries.get(i);
            if(true == entry.isLongValue()) {
                int entryOffset = currentOffset + totalSize;
                entry.setOffset(entryOffset);
                if((entry.getTag() & 0xFFFF) == 0x927C){
                    // the maker note IFD is laid out at the MakerNote value offset
                    ExifContext.getHeader().segmentWriter.previewWriter.setOffset(entryOffset);
                    makerNote.setSize(ExifContext.getHeader().segmentWriter.previewWriter.getTotalSize());
                }
                totalSize += entry.getBytes().length;
            }
        }
        totalSize += offsetSum;
    }

    @Override
    public byte[] encodeEntry(int position, String... params) {
        IfdEntry entry = getEntry(position);
        switch (entry.getTag() & 0xFFFF) {
            case 0x9000: {// Exif Version
                exifVersion.setData(new byte[]{'0', '2', '3', '0'});
                break;
            }
            case 0x9101: {// Components Configuration
                componentsConfiguration.setData(new byte[]{1, 2, 3, 0});
                break;
            }
            case 0xA000: {// Flashpix Version
                flashpixVersion.setData(new byte[]{'0', '1', '0', '0'});
                break;
            }
            case 0xA001: {// Color Space
                colorSpace.writeShortValue((short) 1,0);
                break;
            }
            case 0xA002: {// PixelXDimension
                IfdEntry pixelXDimensionEntry = super.findEntry(entry.getTag());
                if(pixelXDimensionEntry != null) {
                    // Writes into the field whose type is in the list: type 3 is 16-bit SHORT and
                    // type 4 is 32-bit LONG. The short cast keeps the low 16 bits, so a width of
                    // 40000 is still stored as the unsigned value 40000.
                    switch (pixelXDimensionEntry.getType()) {
                        case 0x0003:
                            pixelXDimension.writeShortValue((short) ExifContext.getOriginal().getWidth(), 0);
                            break;
                        case 0x0004:
                            pixelXDimensionLong.setLongValue(ExifContext.getOriginal().getWidth());
                            break;
                        default:
                            break;
                    }
                }
                break;
            }
            case 0xA003: {// PixelYDimension
                IfdEntry pixelYDimensionEntry =  super.findEntry(entry.getTag());
                if(pixelYDimensionEntry != null) {
                    switch (pixelYDimensionEntry.getType()) {
                        case 0x0003:
                            pixelYDimension.writeShortValue((short) ExifContext.getOriginal().getHeight(), 0);
                            break;
                        case 0x0004:
                            pixelYDimensionLong.setLongValue(ExifContext.getOriginal().getHeight());
                            break;
                        default:
                            break;
                    }
                }
                break;
            }
            case 0xA005: {// InteropOffset
                // remember where the offset value is written
                ExifContext.getHeader().segmentWriter.previewOffsetPos = entryOffset(position);
                break;
            }
        }
        return super.encodeEntry(position, params);
    }
    @Override
    public void releaseEntries() {
        super.releaseEntries();
        if (ExifContext.isImageType1()) {
            entries.add(exifVersion);
            entries.add(dateTimeOriginal);
            entries.add(dateTimeDigitized);
            entries.add(componentsConfiguration);
            entries.add(makerNote);
            entries.add(flashpixVersion);
            entries.add(colorSpace);
            entries.add(pixelXDimension);
            entries.add(pixelYDimension);
            entries.add(interopOffset);
        }
    }

    @Override
    public byte[] encodeData(int position, String... params) {
        IfdEntry entry = getEntry(position);
        switch (entry.getTag() & 0xFFFF) {
            case 0x927C: // MakerNote
                makerNote.setData(ExifContext.getHeader().segmentWriter.previewWriter.encodeIfd());
                break;
            default: // Do nothing
                break;
        }
        return super.encodeData(position, params);
    }
}
