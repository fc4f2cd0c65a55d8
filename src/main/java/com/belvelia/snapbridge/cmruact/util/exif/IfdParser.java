/*
 * Base for IFD readers: parse records the TIFF base and IFD start, reads the entry count, calls
 * parseEntry for ids 0 to count - 1, then checkHeader, then readTrailer only for image type 2,
 * then readValues. Subclasses decode each 12-byte entry with readTag. Byte order comes from
 * ExifContext.isLittleEndian, so the format type and byte order must be set before parse. Only a
 * false from readTrailer makes parse return false; the other hooks' results are not checked.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Ifdを解析するクラス
 */
abstract class IfdParser {
    /** IfdのTIFFヘッダ部分の位置 */
    protected int base = 0;
    /** エントリが始まる位置 */
    protected int ifdOffset = 0;
    /** エントリの数 */
    protected int entryCount = 0;
    /**
     * エントリを読み取る
     *
     * @param id エントリID
     *
     * @return 読み取ったエントリ
     */
    protected IfdEntry readTag(final int id) {
        ByteBuffer buffer = ByteBuffer.allocate(12);
        byte[] data = ExifContext.readBytes(entryOffset(id), 12);
        if (true == ExifContext.isLittleEndian()) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
        }
        buffer.put(data);
        ((Buffer) buffer).position(0);
        int tag = buffer.getShort() & 0xFFFF;
        int format = buffer.getShort();
        int count = buffer.getInt();
        // size is the value's total byte count; if it fits in 4 bytes the value sits in the
        // entry's last 4 bytes, otherwise those bytes hold an offset from base. Example: an
        // element size of 2 with count 3 gives 6, so 6 bytes are read at base + offset.
        int size = TiffFormatSize.formatByteSize((short) format) * count;  //TIFF format size
        if (size <= 4) {
            data = new byte[4];
            buffer.get(data);
        } else {
            int offset = buffer.getInt();
            data = ExifContext.readBytes(this.base + offset, size);
        }
        IfdEntry entry = new IfdEntry((short) tag, (short) format, count);
        entry.setData(data);
        return entry;
    }
    /**
     * エントリ数を読み取る
     *
     * @return 読み取りに成功したらtrue
     */
    protected boolean readEntryCount() {
        ByteBuffer buffer = ByteBuffer.allocate(2);
        if (true == ExifContext.isLittleEndian()) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
        }
        byte[] data = ExifContext.readBytes(entryOffset(0) - 2, 2);
        buffer.put(data);
        ((Buffer) buffer).position(0);
        // Read as a signed short, so a stored count of 0x8000 or more becomes negative and the
        // loop in parse runs no times.
        this.entryCount = buffer.getShort();
        return true;
    }
    /**
     * IFD全体を読み取る
     * 内部でエントリ分(繰り返し)、トレーラーと値の読み込みもおこなう
     *
     * @param base   IFDの根拠位置(TIFFデータの先頭)
     * @param offset IFDがはじまる位置
     * @return 読み取りに成功したらtrue
     */
    public boolean parse(final int base, final int offset) {
        this.base = base;
        this.ifdOffset = offset;
        readEntryCount();
        for (int i = 0; i < this.entryCount; i++) {
            parseEntry(i);
        }
        checkHeader();
        if (true == ExifContext.isImageType2()) {
            if (!readTrailer()) {
                return false;
            }
        }
        readValues();
        return true;
    }
    /**
     * Offset番目のIFDエントリの開始位置を得る
     *
     * @param id IFDエントリのID(0origin)
     *
     * @return IFDエントリの開始位置
     */
    protected int entryOffset(final int id) {
        // Skips the 2-byte count, then 12 bytes per entry: with ifdOffset 100, entry 3 starts at
        // 100 + 2 + 36 = 138.
        return this.ifdOffset + 2 + id * 12;
    }
    /**
     * 記録済みのエントリを解析する
     *
     * @param id IFDエントリのID(0origin)
     *
     * @return 読み取りに成功したらtrue
     */
    protected abstract boolean parseEntry(final int id);
    /**
     * 記録済みエントリのヘッダ部分をチェックする
     *
     * @return 読み取りに成功したらtrue
     */
    protected abstract boolean checkHeader();
    /**
     * トレーラーを読み取る
     *
     * @return 読み取りに成功したらtrue
     */
    protected abstract boolean readTrailer();
    /**
     * 値を読み取る
     *
     * @return 読み取りに成功したらtrue
     */
    protected abstract boolean readValues();
}
