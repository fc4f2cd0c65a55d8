/*
 * Builds the MakerNote block as its own small TIFF structure: a fixed prefix, the shared byte
 * order mark, a TIFF header and one IFD followed by its out-of-line values. Which fields make up
 * the IFD depends on ExifContext's image type when the constructor runs: type 1 puts 15 fields in
 * entries, type 2 puts 4 in outputEntries. setOffset must run before encodeIfd, since it assigns
 * each long value's offset and sets totalSize. While encoding, the format type is switched to 10
 * with byte order C at 0x4949, then the format type is restored.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * MakerNoteのIFD書き込みを担うクラス
 */
public final class MakerNoteWriter extends IfdBase {
    /**
     * Only the first two bytes are copied; a shorter array returns false and leaves the mark as it
     * was. The mark is static, so one call affects every instance and every later encodeIfd.
     */
    public static boolean setByteOrderMark(final byte[] order) {
        if (order.length < 2) {
            return false;
        }
        for (int i = 0; i < 2; i++) {
            MakerNoteWriter.byteOrderMark[i] = order[i];
        }
        return true;
    }
    private static byte[] byteOrderMark = new byte[2];
    /** フィールド数 */
    final int tag1Count = 4;
    /** フィールドデータ(tag1) */
    public UndefinedEntry tag1 = new UndefinedEntry(0x0001, tag1Count);
    /** フィールド数 */
    final int tag61440Count = 1;
    /** フィールドデータ (tag 0xF000) */
    public UndefinedEntry tag61440 = new UndefinedEntry(0xF000, tag61440Count);
    /** フィールド数 */
    final int tag61441Count = 1;
    /** フィールドデータ (tag 0xF001) */
    public LongEntry tag61441 = new LongEntry(0xF001, tag61441Count);
    /** フィールド数 */
    final int tag2Count = 2;
    /** フィールドデータ(tag2) */
    public ShortEntry tag2 = new ShortEntry(0x0002, tag2Count, (byte) 0);
    /** フィールド数 */
    final int tag3Count = 7;
    /** フィールドデータ(tag3) */
    public AsciiEntry tag3 = new AsciiEntry(0x0003, tag3Count);
    /** フィールド数 */
    final int tag4Count = 7;
    /** フィールドデータ(tag4) */
    public AsciiEntry tag4 = new AsciiEntry(0x0004, tag4Count);
    /** フィールド数 */
    final int tag5Count = 13;
    /** フィールドデータ(tag5) */
    public AsciiEntry tag5 = new AsciiEntry(0x0005, tag5Count);
    /** フィールド数 */
    final int tag7Count = 7;
    /** フィールドデータ(tag7) */
    public AsciiEntry tag7 = new AsciiEntry(0x0007, tag7Count);
    /** フィールド数 */
    final int tag8Count = 13;
    /** フィールドデータ(tag8) */
    public AsciiEntry tag8 = new AsciiEntry(0x0008, tag8Count);
    /** フィールド数 */
    final int tag9Count = 20;
    /** フィールドデータ(tag9) */
    public AsciiEntry tag9 = new AsciiEntry(0x0009, tag9Count);
    /** フィールド数 */
    final int tag10Count = 1;
    /** フィールドデータ(tag10) */
    public RationalEntry tag10 = new RationalEntry(0x000a, tag10Count, (byte) 0);
    /** フィールド数 */
    final int tag11Count = 2;
    /** フィールドデータ(tag11) */
    public ShortTagEntry tag11 = new ShortTagEntry(0x000b, tag11Count);
    /** フィールド数 */
    final int tag12Count = 4;
    /** フィールドデータ(tag12) */
    public RationalEntry tag12 = new RationalEntry(0x000c, tag12Count, (byte) 0);
    /** フィールド数 */
    final int tag13Count = 4;
    /** フィールドデータ(tag13) */
    public UndefinedEntry tag13 = new UndefinedEntry(0x000d, tag13Count);
    /** フィールド数 */
    final int tag14Count = 4;
    /** フィールドデータ(tag14) */
    public UndefinedEntry tag14 = new UndefinedEntry(0x000e, tag14Count);
    /** フィールド数 */
    final int tag15Count = 7;
    /** フィールドデータ(tag15) */
    public AsciiEntry tag15 = new AsciiEntry(0x000f, tag15Count);
    /** フィールド数 */
    final int thumbnailCount = 1;
    /** フィールドデータ(Thumbnail) */
    public ReservedEntry thumbnail = new ReservedEntry();
    /** フィールド数 */
    final int tag17Count = 1;
    /** フィールドデータ(tag17) */
    public LongEntry tag17 = new LongEntry(0x0011, tag17Count);
    /** フィールド数 */
    final int tag18Count = 4;
    /** フィールドデータ(tag18) */
    public UndefinedEntry tag18 = new UndefinedEntry(0x0012, tag18Count);
    /** フィールド数 */
    final int tag19Count = 2;
    /** フィールドデータ(tag19) */
    public ShortEntry tag19 = new ShortEntry(0x0013, tag19Count, (byte) 0);
    /** フィールド数 */
    final int tag20Count = 1;
    /** フィールドデータ(tag20) */
    public UndefinedEntry tag20 = new UndefinedEntry(0x0014, tag20Count);
    /** フィールド数 */
    final int tag22Count = 4;
    /** フィールドデータ(tag22) */
    public ShortEntry tag22 = new ShortEntry(0x0016, tag22Count, (byte) 0);
    /** フィールド数 */
    final int tag23Count = 4;
    /** フィールドデータ(tag23) */
    public UndefinedEntry tag23 = new UndefinedEntry(0x0017, tag23Count);
    /** フィールド数 */
    final int tag24Count = 4;
    /** フィールドデータ(tag24) */
    public UndefinedEntry tag24 = new UndefinedEntry(0x0018, tag24Count);
    /** フィールド数 */
    final int tag25Count = 1;
    /** フィールドデータ(tag25) */
    public RationalTagEntry tag25 = new RationalTagEntry(0x0019, tag25Count);
    /** フィールド数 */
    final int tag26Count = 40;
    /** フィールドデータ(tag26) */
    public UndefinedEntry tag26 = new UndefinedEntry(0x001a, tag26Count);
    /** フィールド数 */
    final int tag27Count = 7;
    /** フィールドデータ(tag27) */
    public ShortEntry tag27 = new ShortEntry(0x001b, tag27Count, (byte) 0);
    /** フィールド数 */
    final int tag28Count = 3;
    /** フィールドデータ(tag28) */
    public UndefinedEntry tag28 = new UndefinedEntry(0x001c, tag28Count);
    /** フィールド数 */
    final int tag29Count = 9;
    /** フィールドデータ(tag29) */
    public AsciiEntry tag29 = new AsciiEntry(0x001d, tag29Count);
    /** フィールド数 */
    final int tag30Count = 1;
    /** フィールドデータ(tag30) */
    public ShortEntry tag30 = new ShortEntry(0x001e, tag30Count, (byte) 0);
    /** フィールド数 */
    final int tag31Count = 8;
    /** フィールドデータ(tag31) */
    public UndefinedEntry tag31 = new UndefinedEntry(0x001f, tag31Count);
    /** フィールド数 */
    final int profileCount = 206;
    /** フィールドデータ(Profile) */
    public VendorDataEntry profile = new VendorDataEntry();
    /** フィールド数 */
    final int tag34Count = 1;
    /** フィールドデータ(tag34) */
    public ShortEntry tag34 = new ShortEntry(0x0022, tag34Count, (byte) 0);
    /** フィールド数 */
    final int tag35Count = 58;
    /** フィールドデータ(tag35) */
    public UndefinedEntry tag35 = new UndefinedEntry(0x0023, tag35Count);
    /** フィールド数 */
    final int previewCount = 4;
    /** フィールドデータ(Preview) */
    public CustomEntry preview = new CustomEntry();
    /** フィールド数 */
    final int tag37Count = 14;
    /** フィールドデータ(tag37) */
    public UndefinedEntry tag37 = new UndefinedEntry(0x0025, tag37Count);
    /** フィールド数 */
    final int tag38Count = 18;
    /** フィールドデータ(tag38)*/
    public UndefinedEntry tag38 = new UndefinedEntry(0x0026, tag38Count);
    /** フィールド数 */
    final int tag39Count = 14;
    /** フィールドデータ(tag39) */
    public UndefinedEntry tag39 = new UndefinedEntry(0x0027, tag39Count);
    /** フィールド数 */
    final int tag41Count = 2;
    /** フィールドデータ(tag41) */
    public ShortEntry tag41 = new ShortEntry(0x0029, tag41Count, (byte) 0);
    /** フィールド数 */
    final int tag43Count = 16;
    /** フィールドデータ(tag43) */
    public UndefinedEntry tag43 = new UndefinedEntry(0x002b, tag43Count);
    /** フィールド数 */
    final int dataCount = 206;
    /** フィールドデータ(Data) */
    public VendorEntry data = new VendorEntry();
    /** フィールド数 */
    final int tag45Count = 3;
    /** フィールドデータ(tag45) */
    public ShortEntry tag45 = new ShortEntry(0x002d, tag45Count, (byte) 0);
    /** フィールド数 */
    final int tag46Count = 1;
    /** フィールドデータ(tag46) */
    public ShortEntry tag46 = new ShortEntry(0x002e, tag46Count, (byte) 0);
    /** フィールド数 */
    final int tag47Count = 1;
    /** フィールドデータ(tag47) */
    public ShortEntry tag47 = new ShortEntry(0x002f, tag47Count, (byte) 0);
    /** フィールド数 */
    final int tag48Count = 1;
    /** フィールドデータ(tag48) */
    public ShortEntry tag48 = new ShortEntry(0x0030, tag48Count, (byte) 0);
    /** フィールド数 */
    final int tag50Count = 8;
    /** フィールドデータ(tag50) */
    public UndefinedEntry tag50 = new UndefinedEntry(0x0032, tag50Count);
    /** フィールド数 */
    final int tag51Count = 32;
    /** フィールドデータ(tag51) */
    public UndefinedEntry tag51 = new UndefinedEntry(0x0033, tag51Count);
    /** フィールド数 */
    final int tag52Count = 1;
    /** フィールドデータ(tag52) */
    public ShortEntry tag52 = new ShortEntry(0x0034, tag52Count, (byte) 0);
    /** フィールド数 */
    final int tag53Count = 8;
    /** フィールドデータ(tag53) */
    public UndefinedEntry tag53 = new UndefinedEntry(0x0035, tag53Count);
    /** フィールド数 */
    final int tag54Count = 6;
    /** フィールドデータ(tag54) */
    public UndefinedEntry tag54 = new UndefinedEntry(0x0036, tag54Count);
    /** フィールド数 */
    final int tag55Count = 1;
    /** フィールドデータ(tag55) */
    public LongEntry tag55 = new LongEntry(0x0037, tag55Count);
    /** フィールド数 */
    final int tag56Count = 1;
    /** フィールドデータ(tag56) */
    public UndefinedEntry tag56 = new UndefinedEntry(0x0038, tag56Count);
    /** フィールド数 */
    final int tag57Count = 79;
    /** フィールドデータ(tag57) */
    public UndefinedEntry tag57 = new UndefinedEntry(0x0039, tag57Count);
    /** フィールド数 */
    final int tag58Count = 7;
    /** フィールドデータ(tag58) */
    public UndefinedEntry tag58 = new UndefinedEntry(0x003a, tag58Count);
    /** フィールド数 */
    final int tag59Count = 4;
    /** フィールドデータ(tag59) */
    public RationalEntry tag59 = new RationalEntry(0x003b, tag59Count, (byte) 0);
    /** フィールド数 */
    final int tag60Count = 1;
    /** フィールドデータ(tag60) */
    public ShortEntry tag60 = new ShortEntry(0x003c, tag60Count, (byte) 0);
    /** フィールド数 */
    final int tag195Count = 12;
    /** フィールドデータ(tag195) */
    public UndefinedEntry tag195 = new UndefinedEntry(0x00c3, tag195Count);
    /** フィールド数 */
    final int tag61Count = 4;
    /** フィールドデータ(tag61) */
    public ShortEntry tag61 = new ShortEntry(0x003d, tag61Count, (byte) 0);
    /** フィールド数 */
    final int tag63Count = 2;
    /** フィールドデータ(tag63) */
    public RationalTagEntry tag63 = new RationalTagEntry(0x003f, tag63Count);
    /** フィールド数 */
    final int tag64Count = 1;
    /** フィールドデータ(tag64) */
    public UndefinedEntry tag64 = new UndefinedEntry(0x0040, tag64Count);
    /** フィールド数 */
    final int tag67Count = 12;
    /** フィールドデータ(tag67) */
    public UndefinedEntry tag67 = new UndefinedEntry(0x0043, tag67Count);
    /** フィールド数 */
    final int tag68Count = 1;
    /** フィールドデータ(tag68) */
    public ShortEntry tag68 = new ShortEntry(0x0044, tag68Count, (byte) 0);
    /** フィールド数 */
    final int tag69Count = 4;
    /** フィールドデータ(tag69) */
    public ShortEntry tag69 = new ShortEntry(0x0045, tag69Count, (byte) 0);
    /** フィールド数 */
    final int tag70Count = 4;
    /** フィールドデータ(tag70) */
    public ShortEntry tag70 = new ShortEntry(0x0046, tag70Count, (byte) 0);
    /** フィールド数 */
    final int tag72Count = 16;
    /** フィールドデータ(tag72) */
    public UndefinedEntry tag72 = new UndefinedEntry(0x0048, tag72Count);
    /** フィールド数 */
    final int tag74Count = 16;
    /** フィールドデータ(tag74) */
    public UndefinedEntry tag74 = new UndefinedEntry(0x004a, tag74Count);
    /** フィールド数 */
    final int asciiCount = 32;
    /** フィールドデータ(ASCII) */
    public MakerNoteHeader ascii = new MakerNoteHeader();
    /** フィールド数 */
    final int tag130Count = 13;
    /** フィールドデータ(tag130) */
    public AsciiEntry tag130 = new AsciiEntry(0x0082, tag130Count);
    /** フィールド数 */
    final int tag134Count = 1;
    /** フィールドデータ(tag134) */
    public RationalEntry tag134 = new RationalEntry(0x0086, tag134Count, (byte) 0);
    /** フィールド数 */
    final int tag135Count = 1;
    /** フィールドデータ(tag135) */
    public ByteEntry tag135 = new ByteEntry(0x0087, tag135Count);
    /** フィールド数 */
    final int tag136Count = 4;
    /** フィールドデータ(tag136) */
    public UndefinedEntry tag136 = new UndefinedEntry(0x0088, tag136Count);
    /** フィールド数 */
    final int tag137Count = 1;
    /** フィールドデータ(tag137) */
    public ShortEntry tag137 = new ShortEntry(0x0089, tag137Count, (byte) 0);
    /** フィールド数 */
    final int tag138Count = 1;
    /** フィールドデータ(tag138) */
    public ShortEntry tag138 = new ShortEntry(0x008a, tag138Count, (byte) 0);
    /** フィールド数 */
    final int tag139Count = 4;
    /** フィールドデータ(tag139) */
    public UndefinedEntry tag139 = new UndefinedEntry(0x008b, tag139Count);
    /** フィールド数 */
    final int tag140Count = 1;
    /** フィールドデータ(tag140) */
    public UndefinedEntry tag140 = new UndefinedEntry(0x008c, tag140Count);
    /** フィールド数 */
    final int tag140LargeCount = 578;
    /** フィールドデータ(tag140 Large) */
    public UndefinedEntry tag140Large = new UndefinedEntry(0x008c, tag140LargeCount);
    /** フィールド数 */
    final int tag143Count = 16;
    /** フィールドデータ(Tag 143) */
    public AsciiEntry tag143 = new AsciiEntry(0x008f, tag143Count);
    /** フィールド数 */
    final int flashCount = 1;
    /** フィールドデータ(Flash) */
    public PaddingEntry flash = new PaddingEntry();
    /** フィールド数 */
    final int tag147Count = 1;
    /** フィールドデータ(tag147) */
    public ShortEntry tag147 = new ShortEntry(0x0093, tag147Count, (byte) 0);
    /** フィールド数 */
    final int tag149Count = 5;
    /** フィールドデータ(tag149) */
    public AsciiEntry tag149 = new AsciiEntry(0x0095, tag149Count);
    /** フィールド数 */
    final int tag150Count = 1;
    /** フィールドデータ(tag150) */
    public UndefinedEntry tag150 = new UndefinedEntry(0x0096, tag150Count);
    /** フィールド数 */
    final int tag151Count = 624;
    /** フィールドデータ(tag151) */
    public UndefinedEntry tag151 = new UndefinedEntry(0x0097, tag151Count);
    /** フィールド数 */
    final int tag152Count = 1;
    /** フィールドデータ(tag152) */
    public UndefinedEntry tag152 = new UndefinedEntry(0x0098, tag152Count);
    /** フィールド数 */
    final int tag153Count = 2;
    /** フィールドデータ(tag153) */
    public ShortEntry tag153 = new ShortEntry(0x0099, 153, (byte) 0);
    /** フィールド数 */
    final int tag155Count = 2;
    /** フィールドデータ(tag155) */
    public ByteEntry tag155 = new ByteEntry(0x009b, tag155Count);
    /** フィールド数 */
    final int tag156Count = 20;
    /** フィールドデータ(tag156) */
    public AsciiEntry tag156 = new AsciiEntry(0x009c, tag156Count);
    /** フィールド数 */
    final int tag157Count = 1;
    /** フィールドデータ(tag157) */
    public ShortEntry tag157 = new ShortEntry(0x009d, tag157Count, (byte) 0);
    /** フィールド数 */
    final int gpsCount = 10;
    /** フィールドデータ(GPS) */
    public TransferFunctionEntry gps = new TransferFunctionEntry();
    /** フィールド数 */
    final int tag159Count = 1;
    /** フィールドデータ(tag159) */
    public ShortTagEntry tag159 = new ShortTagEntry(0x009f, tag159Count);
    /** フィールド数 */
    final int tag162Count = 1;
    /** フィールドデータ(tag162) */
    public LongEntry tag162 = new LongEntry(0x00a2, tag162Count);
    /** フィールド数 */
    final int tag164Count = 4;
    /** フィールドデータ(tag164) */
    public UndefinedEntry tag164 = new UndefinedEntry(0x00a4, tag164Count);
    /** フィールド数 */
    final int tag167Count = 1;
    /** フィールドデータ(tag167) */
    public LongEntry tag167 = new LongEntry(0x00a7, tag167Count);
    /** フィールド数 */
    final int tag168Count = 49;
    /** フィールドデータ(tag168) */
    public UndefinedEntry tag168 = new UndefinedEntry(0x00a8, tag168Count);
    /** フィールド数 */
    final int tag171Count = 16;
    /** フィールドデータ(tag171) */
    public AsciiEntry tag171 = new AsciiEntry(0x00ab, tag171Count);
    /** フィールド数 */
    final int tag172Count = 11;
    /** フィールドデータ(tag172) */
    public AsciiEntry tag172 = new AsciiEntry(0x00ac, tag172Count);
    /** フィールド数 */
    final int tag176Count = 16;
    /** フィールドデータ(tag176) */
    public UndefinedEntry tag176 = new UndefinedEntry(0x00b0, tag176Count);
    /** フィールド数 */
    final int tag177Count = 1;
    /** フィールドデータ(tag177) */
    public ShortEntry tag177 = new ShortEntry(0x00b1, tag177Count, (byte) 0);
    /** フィールド数 */
    final int tag181Count = 10;
    /** フィールドデータ(tag181) */
    public ShortEntry tag181 = new ShortEntry(0x00b5, tag181Count, (byte) 0);
    /** フィールド数 */
    final int tag183Count = 52;
    /** フィールドデータ(tag183) */
    public UndefinedEntry tag183 = new UndefinedEntry(0x00b7, tag183Count);
    /** フィールド数 */
    final int tag184Count = 172;
    /** フィールドデータ(tag184) */
    public UndefinedEntry tag184 = new UndefinedEntry(0x00b8, tag184Count);
    /** フィールド数 */
    final int tag187Count = 1;
    /** フィールドデータ(tag187) */
    public UndefinedEntry tag187 = new UndefinedEntry(0x00bb, tag187Count);
    /** フィールド数 */
    final int tag189Count = 58;
    /** フィールドデータ(tag189) */
    public UndefinedEntry tag189 = new UndefinedEntry(0x00bd, tag189Count);
    /** フィールド数 */
    final int tag192Count = 8;
    /** フィールドデータ(tag192) */
    public UndefinedEntry tag192 = new UndefinedEntry(0x00c0, tag192Count);
    /** フィールド数 */
    final int tag193Count = 6;
    /** フィールドデータ(tag193) */
    public UndefinedEntry tag193 = new UndefinedEntry(0x00c1, tag193Count);
    /** フィールド数 */
    final int tag194Count = 24;
    /** フィールドデータ(tag194) */
    public UndefinedEntry tag194 = new UndefinedEntry(0x00c2, tag194Count);
    /** フィールド数 */
    final int tag195CopyCount = 12;
    /** フィールドデータ(tag195 Copy) */
    public UndefinedEntry tag195Copy = new UndefinedEntry(0x00c3, tag195CopyCount);

    /**
     * The lists are filled from the image type current at construction; changing the type later
     * does not rebuild them unless releaseEntries and initEntries are called again.
     */
    public MakerNoteWriter() {
        releaseEntries();
        initEntries();
    }
    /**
     * {@inheritDoc}
     * MakerNote Entry設定
     */
    @Override
    public final void releaseEntries() {
        // The base class step runs first; then, for image type 1, the 15 fields below are
        // appended. Their add order fixes their ids, since setOffset reads entries by index and
        // encodeIfd passes ids 0 to entries.size() - 1. For any other image type nothing is added
        // here.
        super.releaseEntries();
        if (true == ExifContext.isImageType1()) {
            this.entries.add(tag1);
            this.entries.add(tag5);
            this.entries.add(tag11);
            this.entries.add(tag30);
            this.entries.add(tag34);
            this.entries.add(tag35);
            this.entries.add(preview);
            this.entries.add(data);
            this.entries.add(tag45);
            this.entries.add(tag50);
            this.entries.add(tag51);
            this.entries.add(tag63);
            this.entries.add(tag171);
            this.entries.add(ascii);
            this.entries.add(gps);
        }
    }
    /**
     * {@inheritDoc}
     */
    @Override
    protected final void initEntries() {
        // outputEntries is cleared on each call, so repeated calls do not duplicate; it gets data,
        // gps, ascii and tag1 only for image type 2 and stays empty otherwise.
        this.outputEntries.clear();
        if (true == ExifContext.isImageType2()) {
            this.outputEntries.add(data);
            this.outputEntries.add(gps);
            this.outputEntries.add(ascii);
            this.outputEntries.add(tag1);
        }
    }
    /**
     * {@inheritDoc}
     * MakerNoteが存在するファイルのオフセット算出処理
     */
    @Override
    public final void setOffset(final int offset) {
        // ヘッダ20バイト + エントリ(12バイト×数) + 次IFDオフセット4バイト
        int count = super.getEntryCount();
        // The 20 header bytes match what encodeIfd writes: 6 prefix, 2 mark, 2 reserved, 2 byte
        // order, 2 for 0x002a, 4 for the IFD offset and 2 for the count. Example: 15 entries give
        // 20 + 180 + 4 = 204.
        int bufferSize = 20 + count * 12 + 4;
        // 値のオフセットは先頭から10バイト目のTIFFヘッダ基準
        int overAllSize = bufferSize - 10;
        // offset is stored as baseOffset but plays no part in the value offsets, which are
        // relative to the block's own byte order field.
        this.baseOffset = offset;
        int relativeOffset = 0;
        // Only entries reporting isLongValue get an offset, each one the previous offset plus the
        // previous value's length: starting at 194, values of 10 and 6 bytes get 194 and 204.
        // count must not exceed entries.size(), since entries.get(i) is used.
        for (int i = 0; i < count; i++) {
            IfdEntry entry = entries.get(i);
            if (true == entry.isLongValue()) {
                entry.setOffset(overAllSize + relativeOffset);
                relativeOffset = relativeOffset + entry.getBytes().length;
            }
        }
        // totalSize adds every long value to the fixed part: with 15 entries and those two values,
        // 204 + 16 = 220.
        this.totalSize = bufferSize + relativeOffset;
    }
    /**
     * {@inheritDoc}
     * MakerNoteに対するEntryバイト列生成処理
     */
    @Override
    public final byte[] encodeEntry(final int id, final String... param) {
        IfdEntry entry = super.getEntry(id);
        // The bytes returned are those of the base class encoding for the same id and parameters.
        return super.encodeEntry(id, param);
    }
    /**
     * {@inheritDoc}
     * MakerNoteに対するIFDバイト列生成処理
     */
    @Override
    public final byte[] encodeIfd(final String... param) {
        // Sized from getTotalSize, so setOffset has to have run; writing more than this raises
        // BufferOverflowException, and any unwritten space at the end stays zero in the returned
        // array.
        int length = super.getTotalSize();
        ByteBuffer buffer = ByteBuffer.allocate(length);
        // The prefix, mark, reserved bytes and byte order field are written big-endian, before the
        // order is switched.
        buffer.order(ByteOrder.BIG_ENDIAN);
        // The caller's format type is saved here and put back at the end, so the switch to 10
        // below holds only while this block is encoded.
        int format = ExifContext.getFormatType();
        short entryCount = (short) this.entries.size();
        // A fixed 6-byte prefix that opens the block; setOffset's 20-byte header count includes
        // it.
        byte[] ascii8 = {0x4e, 0x69, 0x6b, 0x6f, 0x6e, 0x00};
        buffer.put(ascii8);
        buffer.put(byteOrderMark);
        byte[] reserve = {0x00, 0x00};
        buffer.put(reserve);
        // Byte order C stays 0x4949 after return; both of its bytes are equal, so putShort writes
        // the same two bytes in either byte order.
        ExifContext.setByteOrderC((short) 0x4949);
        buffer.putShort(ExifContext.getByteOrderC());
        ExifContext.setFormatType(10);
        // Format type 10 with C at 0x4949 makes this always true, so everything from the 0x002a
        // field onward is little-endian.
        if (true == ExifContext.isLittleEndian()) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
        }
        buffer.putShort((short) 0x002a);
        // 8 is counted from the byte order field at byte 10, so it points to the entry count at
        // byte 18.
        buffer.putInt(0x00000008);
        // The count written is entries.size(), while setOffset sized the buffer from
        // getEntryCount; the two must agree for the layout to fit.
        buffer.putShort(entryCount);
        for (int i = 0; i < entryCount; i++) {
            byte[] entryBytes = this.encodeEntry(i, param);
            // An id whose entry encoding is null adds no bytes.
            if (entryBytes != null) {
                buffer.put(entryBytes);
            }
        }
        // nextIfdPosition records where the 4-byte next-IFD field starts, just after the last
        // entry; writing 0 there ends the IFD chain.
        this.nextIfdPosition = buffer.position();
        buffer.putInt(0x00000000);
        // Values follow in id order right after that field, where setOffset placed the first long
        // value's offset.
        for (int i = 0; i < entryCount; i++) {
            byte[] dataBytes = this.encodeData(i, param);
            if (dataBytes != null) {
                buffer.put(dataBytes);
            }
        }
        // Only the format type is restored; byte order C keeps 0x4949.
        ExifContext.setFormatType(format);
        return buffer.array();
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public final byte[] encodeData(final int entryId, final String... param) {
        // For the entry with tag 0x009e, one value goes to gps before the base encoding: 0x0005
        // for image type 2, 0x0023 for image type 1, nothing for other types. appendValue runs on
        // every such call, not once per instance.
        IfdEntry entry = super.getEntry(entryId);
        // Masking makes the tag non-negative; 0x009e is positive as a short, so the int comparison
        // with 158 matches.
        int tag = entry.getTag() & 0xFFFF;
        short gpsTag = (short) 0x009e;  //158
        short gps1 = 0x0005;
        short gps2 = 0x0023;
        if (tag == gpsTag) {
            if (true == ExifContext.isImageType2()) {
                gps.appendValue(gps1);
            } else if (true == ExifContext.isImageType1()) {
                gps.appendValue(gps2);
            }
        }
        return super.encodeData(entryId, param);
    }
}
