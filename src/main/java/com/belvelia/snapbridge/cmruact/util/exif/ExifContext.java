/*
 * Holds, in static fields shared by every caller, the state of one EXIF parse or write: the format
 * type and byte orders that decide endianness, the whole file bytes that readBytes reads from, the
 * parsed ranges, the header and IFD objects, and the source, thumbnail and preview bitmaps. reset
 * is the only code here that creates the header and IFD objects, so it must run before a parse or
 * write; until then getHeader and getIfd return null. Because all state is static, handling two
 * files at once would overwrite each other's values.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * EXIFのパース過程で発生する各種状態の保持と、パース結果の保持を行うクラス
 */
public final class ExifContext {
    /** フォーマット種別 */
    private static int formatType;
    /** バイトオーダー(大) */
    private static short byteOrderA;
    /** バイトオーダー(小) */
    private static short byteOrderB;
    /** バイトオーダー(制御用) */
    private static short byteOrderC;
    /** Ifd */
    private static ExifImage ifd;
    /** ファイルパス格納先 */
    private static String path;
    /** ImageType格納先 */
    private static int imageType;
    /** パース結果格納先 */
    private static ArrayList<Range> entries = new ArrayList<>();
    /** オリジナルBitmap格納先 */
    private static Bitmap original;
    /** サムネイルBitmap格納先 */
    private static Bitmap thumbnail;
    /** プレビューBitmap格納先 */
    private static Bitmap preview;
    /** ファイルヘッダ構造体格納先 */
    private static ExifThumbnailSegment header;
    /** ファイルバイト列格納先 */
    private static byte[] fileBytes;
    /** TIFFバイト列格納先 */
    private static byte[] tiffBytes;
    /**
     * フォーマット種別を取得する
     *
     * @return フォーマットタイプ
     */
    public static int getFormatType() {
        return formatType;
    }
    /**
     * フォーマット種別を設定する
     *
     * @param type フォーマットタイプ
     */
    public static void setFormatType(final int type) {
        ExifContext.formatType = type;
    }
    /**
     * バイトオーダAを取得する
     *
     * @return バイトオーダ（大）
     */
    public static short getByteOrderA() {
        return byteOrderA;
    }
    /**
     * バイトオーダAを設定する
     *
     * @param order バイトオーダ（大）
     */
    public static void setByteOrderA(final short order) {
        ExifContext.byteOrderA = order;
    }
    /**
     * バイトオーダBを"II"に設定する
     */
    public static void markByteOrderB() {
        // 0x4949 is the value isLittleEndian compares against, so format type 2 reads as
        // little-endian once this has run; no method here sets B to anything else.
        ExifContext.byteOrderB = 0x4949;
    }
    /**
     * バイトオーダCを取得する
     *
     * @return バイトオーダ（制御設定用）
     */
    public static short getByteOrderC() {
        return ExifContext.byteOrderC;
    }
    /**
     * バイトオーダCを設定する
     *
     * @param order バイトオーダ（制御設定用）
     */
    public static void setByteOrderC(final short order) {
        ExifContext.byteOrderC = order;
    }
    /**
     * 現在のフォーマット種別のバイトオーダがIntel("II")であればTrueを返す
     *
     * @return 結果
     */
    public static boolean isLittleEndian() {
        // order starts at 0, so a format type other than 1, 2 or 10 takes the default branch and
        // the method returns false.
        short order = 0;
        switch (ExifContext.formatType) {
            case 1:
                order = ExifContext.byteOrderA;
                break;
            case 2:
                order = ExifContext.byteOrderB;
                break;
            case 10:
                order = ExifContext.byteOrderC;
                break;
            default:
                break;
        }
        // Example: format type 10 with byte order C at 0x4949 returns true; the same type with C
        // at 0x4D4D returns false.
        return 0x4949 == order;
    }
    /**
     * ImageType1であればTrueを返す
     *
     * @return 結果
     */
    public static boolean isImageType1() {
        return 1 == ExifContext.imageType;
    }
    /**
     * ImageType2であればTrueを返す
     *
     * @return 結果
     */
    public static boolean isImageType2() {
        return 2 == ExifContext.imageType;
    }
    /**
     * ImageTypeを設定する
     *
     * @param type ImageType
     */
    public static void setImageType(final int type) {
        // A value other than 1 or 2 makes both isImageType1 and isImageType2 false.
        ExifContext.imageType = type;
    }
    /**
     * IFDインスタンスを取得する
     *
     * @return ExifImage
     */
    public static ExifImage getIfd() {
        return ExifContext.ifd;
    }
    /**
     * ファイルのパスを設定する
     *
     * @param path ファイルのパス
     */
    public static void setPath(final String path) {
        ExifContext.path = path;
    }
    /**
     * ファイルのパスを取得する
     *
     * @return ファイルのパス
     */
    public static String getPath() {
        return ExifContext.path;
    }
    /**
     * TIFFバイト列のリストをセットする
     * @param bytes TIFFバイト列
     */
    public static void setTiffBytes(final byte[] bytes) {
        // The array is stored as given and every readBytes call reads from it, so it must be set
        // before any read; ExifDetector.isJpegFile sets it to the whole file.
        ExifContext.tiffBytes = bytes;
    }
    /**
     * バイト列の読み込み処理
     *
     * @param offset 先頭からの位置
     * @param size 読み込みサイズ
     *
     * @return 読み込み結果
     */
    public static byte[] readBytes(final int offset, final int size) {
        // Rejects a read that starts before 0 or runs past the end: with 10 bytes, offset 8 and
        // size 4 fails because 8 > 10 - 4 = 6. Writing the test as length - size avoids the int
        // overflow that offset + size could reach. A negative size skips this test and
        // ByteBuffer.allocate then throws IllegalArgumentException.
        if (size >= 0 && (offset < 0 || offset > tiffBytes.length - size)) {
            throw new IndexOutOfBoundsException();
        }
        // The bytes are copied into a new array, so callers may keep or change the result without
        // touching tiffBytes.
        ByteBuffer buffer = ByteBuffer.allocate(size);
        buffer.put(tiffBytes, offset, size);
        return buffer.array();
    }
    /**
     * 登録されたRangeのリストを取得する
     *
     * @return Rangeのリスト
     */
    public static ArrayList<Range> getEntries() {
        // Returns the live list, not a copy; reset swaps in a new list, so a reference taken
        // earlier keeps the old ranges.
        return ExifContext.entries;
    }
    /**
     * パース対象のエントリを追加する
     *
     * @param start エントリ先頭位置
     * @param end   エントリ終端位置
     */
    public static void addEntry(final int start, final int end) {
        // Ranges are appended in call order, and duplicates are kept.
        Range range = new Range();
        range.start = start;
        range.end = end;
        ExifContext.entries.add(range);
    }
    /**
     * オリジナルBitmapをセットし、サムネイル用Bitmapとプレビュー用Bitmapを生成する
     *
     * @param bmp オリジナルBitmap
     */
    public static void setBitmap(final Bitmap bmp) {
        // bmp must be non-null because its width and height are read; the thumbnail is letterboxed
        // to 160x120 and the preview to 640x480, both from the same bitmap, which is stored first
        // so the preview call reads it back through original.
        ExifContext.original = bmp;
        ExifContext.thumbnail = ImageUtils.letterboxBitmap(bmp, bmp.getWidth(), bmp.getHeight(), 160, 120);
        ExifContext.preview = ImageUtils.letterboxBitmap(ExifContext.original, ExifContext.original.getWidth(), ExifContext.original.getHeight(),
                640, 480);
    }
    /**
     * オリジナルBitmapを取得する
     *
     * @return オリジナルBitmap
     */
    public static Bitmap getOriginal() {
        return ExifContext.original;
    }
    /**
     * サムネイルBitmapを取得する
     *
     * @return サムネイルBitmap
     */
    public static Bitmap getThumbnail() {
        return ExifContext.thumbnail;
    }
    /**
     * プレビューBitmapを取得する
     *
     * @return プレビューBitmap
     */
    public static Bitmap getPreview() {
        return ExifContext.preview;
    }
    /**
     * ヘッダ構造体を取得する
     *
     * @return ヘッダ構造体
     */
    public static ExifThumbnailSegment getHeader() {
        return ExifContext.header;
    }
    /**
     * 各種状態変数とIfdインスタンスを初期化する
     */
    public static void reset() {
        // Creates fresh header and IFD objects and drops every byte array, bitmap and range, but
        // keeps the format type, byte orders, path and image type as they were.
        header = new ExifThumbnailSegment();
        ifd = new ExifImage();
        fileBytes = null;
        original = null;
        thumbnail = null;
        preview = null;
        tiffBytes = null;
        entries = new ArrayList<>();
    }
}
