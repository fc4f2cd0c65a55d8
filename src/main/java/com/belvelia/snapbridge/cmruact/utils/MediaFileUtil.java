/*
 * Reads and patches vendor metadata in MP4 box trees and JPEG Exif segments, beside helpers for
 * size-bounded JPEG compression, free space and timestamped file names. Most box walks read an
 * 8-byte big-endian size-and-type header, pop the head of a tag list to descend when the type
 * matches, and otherwise seek past the box by size minus 8, bounded by a count of remaining bytes.
 * Readers of the video track's sample count, sync samples, gimbal records and highlight slots feed
 * the writers, which rewrite highlight slots, copy a patched udta into a rebuilt moov appended to
 * another file, or insert a 454-byte uuid box through a renamed copy.
 */
package com.belvelia.snapbridge.cmruact.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.StatFs;

import com.belvelia.snapbridge.cmruact.ui.etc.Mp4VideoInfo;
import com.belvelia.snapbridge.cmruact.util.DebugLog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public final class MediaFileUtil {
    /**
     * Binary-searches JPEG quality between 80 and 99, starting at 89, for the highest tried
     * quality whose output is no larger than one eighth of the bitmap's in-memory byte count, then
     * compresses once more at that quality into out and returns it. Trace: 89 fits, so it becomes
     * lastGoodRate and the next try is 94; 94 is too big, so the step (94-89)/2=2 gives 92; 92 is
     * too big and its step (92-89)/2=1 is at most 1, so 89 is chosen.
     */
    public static int compressToSize(Bitmap bitmap, OutputStream out) {
        final int threshold = bitmap.getByteCount() / 8; //容量 8分の1
        int rate = 0, minRate = 80, maxRate = 99;
        int startRate = 89;
        int curRate = startRate;
        int lastGoodRate = minRate;
        // Each pass compresses into a throwaway in-memory stream only to measure bao.size();
        // nothing reaches out until the final call after the loop.
        while (minRate < maxRate) {
            int size = 0;
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            BufferedOutputStream bos = new BufferedOutputStream(bao);
            bitmap.compress(Bitmap.CompressFormat.JPEG, curRate, bos);
            size = bao.size();
            rate = curRate;
            // An exact hit on the threshold ends the search at the current quality.
            if (threshold == size) {
                break;
            } else if (threshold > size) {
                // The upward step rounds half the gap to maxRate up, so the search can reach 99
                // itself: from 98 the step is 0 + 1 = 1.
                int rateNext = ((maxRate - curRate) / 2) + ((maxRate - curRate) % 2);
                boolean isNextLarger = (curRate > lastGoodRate);
                if (isNextLarger) {
                    lastGoodRate = curRate;
                }
                // Once 99 fits there is nothing higher to try, so the search stops with rate at
                // 99.
                boolean isNextOver = (curRate == maxRate);
                if (isNextOver) {
                    break;
                }
                minRate = curRate;
                curRate += rateNext;
            } else {
                // The downward step rounds half the gap to minRate down, so from 85 with minRate
                // 80 it is 2.
                int rateNext = ((curRate - minRate) / 2);
                // Reaching minRate while still too large stops with rate left at that quality.
                boolean isNextSmaller = (curRate == minRate);
                if (isNextSmaller) {
                    break;
                }
                // A step of 0 or 1 leaves no untried quality between the bounds, so the result
                // falls back to lastGoodRate, which starts at 80 and is raised only by qualities
                // that fitted. If 89, 85 and 83 are all too large, the step at 83 is (83-80)/2=1
                // and 80 is returned.
                boolean isNextZero = (rateNext <= 1);
                if (isNextZero) {
                    rate = lastGoodRate;
                    break;
                }
                maxRate = curRate;
                curRate -= rateNext;
            }
        }
        // rate holds the quality of the last measured pass unless the fallback above replaced it.
        bitmap.compress(Bitmap.CompressFormat.JPEG, rate, out);
        return rate;
    }

    /**
     * Integer codes for the extensionMode argument of buildUniqueFileName: MODE_ONE yields .jpg,
     * MODE_TWO .MP4, MODE_THREE the source name's own extension, and MODE_FOUR, like any unlisted
     * value, no extension at all.
     */
    public static final class Mode {
        public static final int MODE_ONE = 1;
        public static final int MODE_TWO = 2;
        public static final int MODE_THREE = 3;
        public static final int MODE_FOUR = 4;
        private final static int[] VALUES = {MODE_ONE, MODE_TWO, MODE_THREE, MODE_FOUR};

        /**
         * Returns a copy so callers cannot alter the shared VALUES array.
         */
        public static int[] values() {
            return VALUES.clone();
        }

        protected Mode() {
        }
    }

    private static final String TAG = "FileUtil";

    /**
     * Length in bytes of the uuid box built below, 227 two-byte chars; it is also the amount
     * adjustHeaderSize adds to each enclosing box size and the size the inserter checks when
     * deciding a track already carries the box.
     */
    private static final int YOUTUBE_TAGLEN = 227 * 2;

    /**
     * Snaps destIndex to the video track's sync sample at or before it, using the stss table read
     * from the file, or -1 when that table cannot be read. removeFrameIndices calls it with the
     * sample count plus one, i.e. the position just past the end of the track.
     */
    private static int findNearestSyncSample(String filePath, int destIndex) {
        int[] arraySyncSamples = readSyncSamples(filePath);
        return nearestSyncSample(arraySyncSamples, destIndex);
    }

    /**
     * JPEGのAPP1(Exif)セグメントを探し、残りサイズを返す
     */
    private static int findExifOffset(FileChannel readChannel, int writeIndex) throws IOException {
        // Returns writeIndex reduced by the APP1 payload length (segment length minus its 2 length
        // bytes), so the caller's available minus the result is that payload size; any failure
        // returns writeIndex unchanged, which the caller turns into zero. Only APP0 segments may
        // precede APP1; any other marker gives up. On success the channel sits at the first
        // payload byte. Example: available 5000 and an APP1 length of 4096 return 5000 - 4094 =
        // 906, so remain becomes 4094.
        final int M_SOI = 0xFFD8;
        final int M_EXIF = 0xFFE1;

        // Four big-endian bytes viewed as two shorts: a marker and, for segments, the length that
        // follows it.
        ByteBuffer tmpShort = ByteBuffer.allocate(4);
        tmpShort.order(ByteOrder.BIG_ENDIAN);
        ShortBuffer tmpShortBuf = tmpShort.asShortBuffer();
        int originWriteIndex = writeIndex;

        tmpShort.clear();
        if (readChannel.read(tmpShort) < 0)
            return originWriteIndex;
        // Only the first short is checked here; the other two bytes read belong to the next
        // marker, which is why the channel is moved back to offset 2 before the segment loop.
        if (tmpShortBuf.get(0) != (short) M_SOI)
            return originWriteIndex;
        tmpShort.flip();

        readChannel.position(2);

        int len = 0;

        while (true) {
            tmpShort.clear();
            if (readChannel.read(tmpShort) < 0)
                return originWriteIndex;

            short mType = tmpShortBuf.get(0);
            len = tmpShortBuf.get(1);
            // Segment lengths are unsigned 16-bit values but short is signed, so lengths of 32768
            // and up come back negative and are corrected: 0xFFFE reads as -2 and becomes 65534.
            if (len < 0) {
                len += (1 << 16);
            }
            tmpShort.flip();


            if (mType == (short) M_EXIF) {
                writeIndex -= len - 2;
                break;
            }

            // An APP0 segment is skipped by len - 2 because its length counts the two length bytes
            // already read.
            if (mType == (short) 0xFFE0) {
                long curPosition = readChannel.position();
                readChannel.position(curPosition + (len - 2));
                continue;
            }

            return originWriteIndex;
        }
        return writeIndex;
    }

    /**
     * リトルエンディアンのオフセット値を読み、基準位置からのその位置へ移動する
     */
    private static int advanceByInt(FileChannel readChannel, int num, int writeIndex) throws IOException {
        // Reads a little-endian 32-bit offset at the channel's position, seeks to num plus that
        // offset, and returns how far the position moved from where the read began, which is
        // negative for a backward jump; the caller subtracts it from its remaining count. Example:
        // reading at 100 an offset of 38 with base 12 seeks to 50 and returns -50, so the caller's
        // count grows by 50. On end of stream writeIndex comes back unchanged.
        ByteBuffer tmpInt = ByteBuffer.allocate(4);
        tmpInt.order(ByteOrder.LITTLE_ENDIAN);
        IntBuffer tmpIntBuf = tmpInt.asIntBuffer();
        long curPos = readChannel.position();

        tmpInt.clear();
        int curWriteIndex = writeIndex;

        if (readChannel.read(tmpInt) < 0)
            return curWriteIndex;


        int curBoxNum = tmpIntBuf.get(0);


        writeIndex = curBoxNum + num;
        tmpInt.flip();
        readChannel.position(writeIndex);

        return writeIndex - (int) curPos;
    }


    /**
     * IFDエントリから指定タグを探し、読み進めたバイト数を返す
     */
    private static int findBoxTag(FileChannel readChannel, short boxNum, int writeIndex) throws IOException {
        // Scans an IFD whose 2-byte little-endian entry count sits at the current position,
        // reading 12-byte entries until one whose first two bytes hold boxNum. On a match it steps
        // back 4 bytes so the channel sits on that entry's 4-byte value or offset field, and
        // returns the bytes consumed: 2, plus 12 per earlier entry, plus 8, e.g. 34 for the third
        // entry. With no match or a short read it returns writeIndex itself, so the caller's
        // remain minus the result becomes zero.
        final int Entry_BYTES_LEN = 12;
        final int COUNT_Entry_BYTES_LEN = 2;
        ByteBuffer tmpInt = ByteBuffer.allocate(COUNT_Entry_BYTES_LEN);
        ByteBuffer tmpEntry = ByteBuffer.allocate(Entry_BYTES_LEN);
        tmpInt.order(ByteOrder.LITTLE_ENDIAN);
        tmpEntry.order(ByteOrder.LITTLE_ENDIAN);
        ShortBuffer tmpShortBuf = tmpInt.asShortBuffer();

        int originWriteIndex = writeIndex;
        short count = 0;
        int i = 0;

        tmpInt.clear();

        if (readChannel.read(tmpInt) < 0) {
            return originWriteIndex;
        }

        count = tmpShortBuf.get(0); // エントリ数
        writeIndex = COUNT_Entry_BYTES_LEN;
        tmpInt.flip();

        for (i = 0; i < count; i++) {
            tmpEntry.clear();

            if (readChannel.read(tmpEntry) < 0) {
                return originWriteIndex;
            }

            // Byte 0 must equal boxNum's low byte and byte 1 its high byte, the order of a
            // little-endian tag: 0x8769 must appear as 0x69 then 0x87.
            int firstCharCode = tmpEntry.get(0) & 0xFF;
            int boxCodeLeft = boxNum & 0xFF;
            int secondCharCode = tmpEntry.get(1) & 0xFF;
            int boxCodeRight = (boxNum >> 8) & 0xFF;
            if (firstCharCode == boxCodeLeft && secondCharCode == boxCodeRight) {
                writeIndex += Entry_BYTES_LEN - 4;
                readChannel.position(readChannel.position() - 4);
                break;
            }
            tmpEntry.flip();
            writeIndex += Entry_BYTES_LEN;
        }

        // Reaching i == count means every entry was read without a match.
        if (i == count) {
            return originWriteIndex;
        }

        return writeIndex;
    }


    /**
     * Number of bytes after each signature that must equal the fixed table in skipSignature.
     */
    private final static int SKIP_BOX_SIZE = 8;

    /**
     * Reads the signature length plus 8 bytes and accepts them only if the signature bytes match
     * and the trailing 8 equal tmpSkipBox, then returns that total as bytes consumed, leaving the
     * channel just past the table; callers take position - 8, the table's start, as the base for
     * later offsets. A mismatch returns writeIndex itself, which zeroes the caller's remain. Since
     * 0xFF positions are skipped, a signature cannot require a literal 0xFF byte.
     */
    private static int skipSignature(FileChannel readChannel, byte[] boxSignature, int writeIndex) throws IOException {
        byte[] tmpSkipBox = {0x49, 0x49, 0x2A, 0x00, 0x08, 0x00, 0x00, 0x00};
        ByteBuffer tmpInt = ByteBuffer.allocate(boxSignature.length + SKIP_BOX_SIZE);
        tmpInt.order(ByteOrder.BIG_ENDIAN);
        int originWriteIndex = writeIndex;

        tmpInt.clear();

        if (readChannel.read(tmpInt) < 0) {
            return originWriteIndex;
        }

        // 0xFFはワイルドカード
        for (int i = 0; i < boxSignature.length; i++) {
            if (boxSignature[i] != (byte) (0xFF) && tmpInt.get(i) != boxSignature[i]) {
                return originWriteIndex;
            }
        }

        for (int i = 0; i < SKIP_BOX_SIZE; i++) {
            byte skipByte = tmpSkipBox[i];
            if (tmpInt.get(boxSignature.length + i) != skipByte) {
                return originWriteIndex;
            }
        }

        tmpInt.flip();
        return (boxSignature.length + SKIP_BOX_SIZE);
    }

    /**
     * Bytes per value element for an entry's type code; callers multiply by the entry count to
     * skip the value, so type 3 with count 4 is 8 bytes. Code 224 counts 16 bytes, and any
     * unlisted code, such as 6, yields 0, so its value is treated as empty and the next 8-byte
     * entry is read straight after the header.
     */
    private static int tagValueSize(short typeField) {
        final short ByteType = 1;
        final short ASCIIType = 2;
        final short ShortType = 3;
        final short LongType = 4;
        final short RationalType = 5;
        final short UndefinedType = 7;
        final short SignedShortType = 8;
        final short SignedLongType = 9;
        final short SignedRationalType = 10;

        switch (typeField) {
            case 224:
                return 16;
            case ByteType:
            case ASCIIType:
            case UndefinedType:
                return 1;
            case ShortType:
            case SignedShortType:
                return 2;
            case LongType:
            case SignedLongType:
                return 4;
            case RationalType:
            case SignedRationalType:
                return 8;
            default:
                return 0;
        }
    }

    //抽出されたsyncsample配列がなかったとき　currentSyncedIndex:-1
    private static int nearestSyncSample(int[] array, int currentIndex) {
        // Copies the sorted sync-sample numbers and appends one extrapolated entry, the last value
        // plus the last gap, so an index past the final sync sample but before the predicted next
        // one still snaps to that final sample. The scan returns currentIndex on an exact hit,
        // otherwise the entry before the first larger one, or array[0] when even the first is
        // larger. Example with {1, 31, 61}: the extended table is {1, 31, 61, 91}; 45 gives 31, 80
        // gives 61 and 95 gives -1.
        int nearestIndex = -1;
        if (array == null) {
            return nearestIndex;
        }
        int len = array.length;
        int[] syncedArray = new int[len + 1];
        int outFrameDiff = 0;
        for (int i = 0; i < len; i++) {
            syncedArray[i] = array[i];
            if (i > 0) {
                outFrameDiff = syncedArray[i] - syncedArray[i - 1];
            }
        }
        syncedArray[len] = syncedArray[len - 1] + outFrameDiff;
        for (int m = 0; m < syncedArray.length; m++) {
            if (currentIndex == syncedArray[m]) {
                nearestIndex = currentIndex;
                return nearestIndex;
            }
            if (currentIndex < syncedArray[m]) {
                nearestIndex = array[m - (m != 0 ? 1 : 0)];
                return nearestIndex;
            }
        }
        return nearestIndex;
    }

    /**
     * Reinterprets a 32-bit box size as unsigned: negative values get 2^32 added, since MAX - MIN
     * + 1 computed in long is 4294967296. So -1 becomes 4294967295 and 0x80000000 becomes
     * 2147483648.
     */
    public static long unsignedInt(int i) {
        long c = 0;
        if (i < 0) {
            c += (long) Integer.MAX_VALUE - Integer.MIN_VALUE + 1; // min_int  +  (max_int - min_int
            // + 1)
        }
        c += i;
        return c;
    }

    // moov/trak/mdia/minf/stbl/stsz
    private static ArrayList<Integer> defaultTagList() {
        // Each four-letter box type is packed big-endian into an int, first letter in the top
        // byte, so it equals the second int of a header read through a big-endian IntBuffer: moov
        // is 0x6D6F6F76. Walkers consume the list from its head as they enter each level; this one
        // ends at stsz, the sample-size box findGimbalIndex reads.
        final int moov = 'm' * 65536 * 256 + 'o' * 65536 + 'o' * 256 + 'v';
        final int trak = 't' * 65536 * 256 + 'r' * 65536 + 'a' * 256 + 'k';
        final int mdia = 'm' * 65536 * 256 + 'd' * 65536 + 'i' * 256 + 'a';
        final int minf = 'm' * 65536 * 256 + 'i' * 65536 + 'n' * 256 + 'f';
        final int stbl = 's' * 65536 * 256 + 't' * 65536 + 'b' * 256 + 'l';
        final int stsz = 's' * 65536 * 256 + 't' * 65536 + 's' * 256 + 'z';

        ArrayList<Integer> taglist = new ArrayList<>();
        taglist.add(moov);
        taglist.add(trak);
        taglist.add(mdia);
        taglist.add(minf);
        taglist.add(stbl);
        taglist.add(stsz);

        return taglist;
    }

    // moov/trak/mdia/minf/stbl/stss
    private static ArrayList<Integer> secondaryTagList() {
        // Same path but ending at stss, the sync-sample box readSyncSamples reads.
        final int moov = 'm' * 65536 * 256 + 'o' * 65536 + 'o' * 256 + 'v';
        final int trak = 't' * 65536 * 256 + 'r' * 65536 + 'a' * 256 + 'k';
        final int mdia = 'm' * 65536 * 256 + 'd' * 65536 + 'i' * 256 + 'a';
        final int minf = 'm' * 65536 * 256 + 'i' * 65536 + 'n' * 256 + 'f';
        final int stbl = 's' * 65536 * 256 + 't' * 65536 + 'b' * 256 + 'l';
        final int stss = 's' * 65536 * 256 + 't' * 65536 + 's' * 256 + 's';

        ArrayList<Integer> taglist = new ArrayList<>();
        taglist.add(moov);
        taglist.add(trak);
        taglist.add(mdia);
        taglist.add(minf);
        taglist.add(stbl);
        taglist.add(stss);

        return taglist;
    }

    // moov/trak/mdia/minf/vmhd
    private static ArrayList<Integer> thirdTagList() {
        // Path ending at vmhd, the media header the standard places under minf of video tracks,
        // which lets the uuid inserter tell a video trak from others.
        final int moov = 'm' * 65536 * 256 + 'o' * 65536 + 'o' * 256 + 'v';
        final int trak = 't' * 65536 * 256 + 'r' * 65536 + 'a' * 256 + 'k';
        final int mdia = 'm' * 65536 * 256 + 'd' * 65536 + 'i' * 256 + 'a';
        final int minf = 'm' * 65536 * 256 + 'i' * 65536 + 'n' * 256 + 'f';
        final int vmhd = 'v' * 65536 * 256 + 'm' * 65536 + 'h' * 256 + 'd';

        ArrayList<Integer> taglist = new ArrayList<>();
        taglist.add(moov);
        taglist.add(trak);
        taglist.add(mdia);
        taglist.add(minf);
        taglist.add(vmhd);

        return taglist;
    }

    /**
     * Free bytes available to the app on the volume holding path: block size times available
     * blocks. StatFs rejects a path it cannot stat with IllegalArgumentException, which is
     * reported as 0 bytes.
     */
    public static long availableBytes(File path) {
        try {
            StatFs stats = new StatFs(path.getAbsolutePath());
            return (long) stats.getBlockSizeLong()
                    * stats.getAvailableBlocksLong();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /**
     * App-specific external files directory with a trailing separator, so callers can append a
     * file name directly.
     */
    public static String getStorageRoot(Context context) {
        return context.getExternalFilesDir(null).getAbsolutePath()
                + File.separator;
    }

    /**
     * Builds base_<current yyyyMMddHHmmss><ext> inside path, where base is fileName without its
     * extension and without any underscore segment that parses as a timestamp plus everything
     * after it; when that name exists, _001 up to _999 is appended before the extension until a
     * free one is found. Example: clip_part_ followed by a 14-digit stamp and .MP4 with MODE_TWO
     * gives clip_part_, the current stamp, then .MP4.
     */
    public static String buildUniqueFileName(String path, String fileName, int extensionMode) {
        String extensionStr = "";
        SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        Date currentTime;

        currentTime = new Date(System.currentTimeMillis());
        switch (extensionMode) {
            case Mode.MODE_ONE:
                extensionStr = ".jpg";
                break;
            case Mode.MODE_TWO:
                extensionStr = ".MP4";
                break;
            case Mode.MODE_THREE:
                // MODE_THREE takes everything from the last dot, dot included, and needs fileName
                // to contain one; without a dot substring(-1) throws
                // StringIndexOutOfBoundsException.
                extensionStr = fileName.substring(fileName.lastIndexOf("."));
                break;
            default:
                break;
        }

        int extPoint = fileName.lastIndexOf(".");
        String fileNameNoExt = fileName;
        if (extPoint != -1) {
            fileNameNoExt = fileName.substring(0, extPoint);
        }
        // Splitting the extension-free name on underscores lets a previously added stamp be found
        // as its own segment.
        String[] fileNameArray = fileNameNoExt.split("_");
        if (fileNameArray.length > 1) {
            int order = fileNameArray.length - 1;
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            // 日付部分が見つかれば、その前までをファイル名とする
            for (int i = order; i > 0; i--) {
                try {
                    format.parse(fileNameArray[i]);
                    String fileNameNoExtNew = "";
                    for (int j = 0; j < i; j++) {
                        if (j == 0) {
                            fileNameNoExtNew = fileNameArray[j];
                        } else {
                            fileNameNoExtNew = fileNameNoExtNew + ("_" + fileNameArray[j]);
                        }
                    }
                    fileNameNoExt = fileNameNoExtNew;
                    break;
                } catch (ParseException e) {
                    continue;
                }
            }
        }
        // The first candidate and all numbered ones share the same currentTime, so they carry one
        // stamp; if all 999 numbered names exist, the _999 name is returned even though it exists.
        String fileNameStr = fileNameNoExt + "_" + mDateFormat.format(currentTime) + extensionStr;
        boolean isFileExists = new File(path, fileNameStr).exists();
        if (isFileExists) {
            for (int i = 1; i <= 999; i++) {
                fileNameStr = fileNameNoExt + "_" + mDateFormat.format(currentTime) + "_"
                        + String.format(Locale.US, "%03d", i) + extensionStr;
                isFileExists = new File(path, fileNameStr).exists();
                if (!isFileExists) {
                    break;
                }
            }
        }
        return fileNameStr;
    }

    /**
     * Returns the non-zero values of the 32 big-endian int slots stored as the value of NCTG entry
     * 0x1021, reached via moov, udta and NCDT and past NCHD; any failure to reach them yields an
     * empty list. rewriteHighlightTag writes these same 32 slots.
     */
    public static ArrayList<Integer> readFrameTags(String filepath) {
        final int moov = 'm' * 65536 * 256 + 'o' * 65536 + 'o' * 256 + 'v';
        final int udta = 'u' * 65536 * 256 + 'd' * 65536 + 't' * 256 + 'a';
        final int NCDT = 'N' * 65536 * 256 + 'C' * 65536 + 'D' * 256 + 'T';
        final int NCHD = 'N' * 65536 * 256 + 'C' * 65536 + 'H' * 256 + 'D';
        final int NCTG = 'N' * 65536 * 256 + 'C' * 65536 + 'T' * 256 + 'G';

        ArrayList<Integer> frameList = new ArrayList<>();
        // Eight bytes hold one box header, read as two big-endian ints: size then type.
        ByteBuffer tmpInt = ByteBuffer.allocate(8);
        tmpInt.order(ByteOrder.BIG_ENDIAN);
        IntBuffer tmpIntBuf = tmpInt.asIntBuffer();

        ArrayList<Integer> taglist = new ArrayList<>();
        taglist.add(moov);
        taglist.add(udta);
        taglist.add(NCDT);
        taglist.add(NCHD);

        FileInputStream szFile;
        FileChannel channel;
        long remainSize;
        boolean isEnable = false;
        try {
            File file = new File(filepath);
            remainSize = file.length();
            szFile = new FileInputStream(file);
            channel = szFile.getChannel();
        } catch (Exception e) {
            return frameList;
        }

        try {
            while (true) {
                tmpInt.clear();
                if (channel.read(tmpInt) < 0)
                    break;

                long boxSize = unsignedInt(tmpIntBuf.get(0));
                if (boxSize > remainSize) {
                    break;
                }
                // Non-matching siblings are skipped and subtracted from remainSize; a matching
                // type is entered by dropping it from taglist, so its first child is read next.
                if (tmpIntBuf.get(1) != taglist.get(0)) {
                    if (boxSize == 0) {
                        break; // the box runs to the end of the file
                    }
                    remainSize -= boxSize;
                    channel.position(channel.position() + boxSize - 8);
                    continue;
                }
                // NCHD is stepped over, not entered: the NCTG box is expected to follow it
                // directly.
                if (taglist.get(0) == NCHD) {
                    channel.position(channel.position() + boxSize - 8);
                    break;
                }
                taglist.remove(0);
            }
            tmpInt.clear();
            channel.read(tmpInt);
            // remain is NCTG's byte count after its own header; each entry costs 8 bytes plus its
            // value.
            int remain = tmpIntBuf.get(0);
            isEnable = (tmpIntBuf.get(1) == NCTG);
            remain -= 8;
            if (remain < 0) {
                return frameList;
            }

            // NCTG内のエントリを走査して対象タグを探す
            while (isEnable) {
                tmpInt.clear();
                if (channel.read(tmpInt) >= 0) {
                    remain -= 8;
                    if (remain >= 0) {
                        tmpInt.flip();

                        // Each entry is four big-endian shorts: an unused prefix, tag, type and
                        // count.
                        tmpInt.getShort();
                        short tag = tmpInt.getShort();
                        short type = tmpInt.getShort();
                        short count = tmpInt.getShort();

                        if (tag == 0x1021) {
                            break;
                        }

                        // Value bytes follow each entry header; the scan continues only while
                        // bytes remain after skipping them, so an entry ending exactly at the box
                        // end stops it.
                        int size = tagValueSize(type) * count;
                        if (size >= 0) {
                            remain -= size;
                            if (remain > 0) {
                                channel.position(channel.position() + size);
                                continue;
                            }
                        }
                    }
                }
                isEnable = false;
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!isEnable) {
            return frameList;
        }
        // The channel now sits just after the 0x1021 entry header. szFile shares its file position
        // with the channel obtained from getChannel, so these stream reads start there; 32 slots
        // of 4 bytes are read and zero slots are left out.
        int cnt = 0;
        while (true) {
            byte[] scdvCountByteArray = new byte[4];

            try {
                szFile.read(scdvCountByteArray, 0, 4);
            } catch (IOException e) {
                e.printStackTrace();
            }

            ByteBuffer buffer = ByteBuffer.wrap(scdvCountByteArray);
            int v = buffer.getInt();
            if (v != 0) {
                frameList.add(v);
            }
            cnt++;
            if (cnt >= 32) {
                try {
                    channel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        return frameList;
    }

    /**
     * Returns a copy of indices without two boundary values: the first equal to secFrames,
     * info.secondsToFrames(numSec), and the first equal to the sync sample at or before
     * sampleCount + 1 minus (secFrames - 1). numSec is 2 unless the file is variable-rate and
     * passes the model-string check below, when it is twice info.getFrameDivisor(). Example: with
     * secFrames 60 and a nearest sync sample of 900, the values 60 and 841 are removed if present.
     */
    public static ArrayList<Integer> removeFrameIndices(ArrayList<Integer> indices, String filePath) {
        Mp4VideoInfo info = new Mp4VideoInfo();
        info.readTimescales(filePath);
        info.readDimensions(filePath);
        ArrayList<Integer> frameList = (ArrayList<Integer>) indices.clone();
        double numSec = 2.0;
        if (info.isVariableRate() && (isKeyMission360(filePath))) {
            numSec = info.getFrameDivisor() * 2;
        }
        int secFrames = info.secondsToFrames(numSec);
        // findGimbalIndex returns the video track's stsz sample count, or -1.
        int frameCount = findGimbalIndex(filePath);

        int startIndex = frameList.indexOf(secFrames);
        // remove(int) removes by position, which is why indexOf locates the value first.
        if (startIndex != -1) {
            frameList.remove(startIndex);
        }

        int endIndex = frameList.indexOf(findNearestSyncSample(filePath, frameCount + 1) - (secFrames - 1));
        if (endIndex != -1) {
            frameList.remove(endIndex);
        }

        return frameList;
    }

    /**
     * Returns the sync-sample numbers from the stss box of the first trak whose hdlr handler type
     * is vide, or null when the file cannot be opened, the path is not found or the table is
     * short. The walk descends moov, trak, mdia, minf, stbl, stss; a non-video trak is skipped as
     * a whole and the search restarts at the next trak.
     */
    private static int[] readSyncSamples(String filePath) {
        final int trak = 't' * 65536 * 256 + 'r' * 65536 + 'a' * 256 + 'k';
        final int minf = 'm' * 65536 * 256 + 'i' * 65536 + 'n' * 256 + 'f';
        final int hdlr = 'h' * 65536 * 256 + 'd' * 65536 + 'l' * 256 + 'r';
        final int vide = 'v' * 65536 * 256 + 'i' * 65536 + 'd' * 256 + 'e';

        FileChannel channel;
        long remainSize = 0;
        boolean errFlg;
        try {
            File file = new File(filePath);
            remainSize = file.length();
            channel = new FileInputStream(file).getChannel();
            errFlg = false;
        } catch (IOException e) {
            DebugLog.logDebugThrowable(TAG, "getFrameSampleTimeSyncSampleList:", e);
            errFlg = true;
            channel = null;
        }
        if (errFlg) {
            return null;
        }
        if (channel == null) {
            return null;
        }

        ByteBuffer tmpInt = ByteBuffer.allocate(8);
        tmpInt.order(ByteOrder.BIG_ENDIAN);
        ArrayList<Integer> taglist = secondaryTagList();
        IntBuffer tmpIntBuf = tmpInt.asIntBuffer();
        // trakRemain counts the bytes from the next header to be read up to the end of the current
        // trak, which lets a non-video trak be skipped from deep inside it.
        long trakRemain = 0;
        boolean resetTaglist = false;

        while (true) {
            // 映像以外のtrakをスキップした後は、次のtrakから探し直す
            if (resetTaglist) {
                taglist = secondaryTagList();
                taglist.remove(0);
                resetTaglist = false;
            }
            tmpInt.clear();
            try {
                if (channel.read(tmpInt) < 0)
                    break;
            } catch (IOException e) {
                DebugLog.logDebugThrowable(TAG, "getFrameSampleTimeSyncSampleList:", e);
                errFlg = true;
            }
            long boxSize = unsignedInt(tmpIntBuf.get(0));
            int boxId = tmpIntBuf.get(1);
            if (boxSize > remainSize) {
                break;
            }
            if (boxId == taglist.get(0)) {
                // Inside a trak, an entered box takes trakRemain as its size rather than its own,
                // so subtracting the 8 header bytes keeps trakRemain counting to the end of the
                // trak. Example: a trak of 1000 bytes leaves 992 after its header; skipping a
                // 92-byte tkhd leaves 900; entering mdia leaves 892.
                if (taglist.get(0) != trak) {
                    boxSize = trakRemain;
                }
                taglist.remove(0);

                remainSize -= 8;
                if (boxSize > 0) {
                    boxSize -= 8;
                }
                trakRemain = boxSize;
                if (!taglist.isEmpty()) {
                    continue;
                }
                // An empty taglist means the stss header was just read and the channel sits at its
                // payload.
                break;
            }
            if (boxSize == 0) {
                errFlg = true; // the box runs to the end of the file
                break;
            }
            int skipHeader = 0;
            // hdlr is read while the list head is minf, i.e. as a child of mdia. Its first 8
            // payload bytes are version, flags and a pre-defined field; the next 8 start with the
            // handler type, so get(0) after the second read is that type.
            if ((taglist.get(0) == minf) && (boxId == hdlr)) {
                try {
                    tmpInt.clear();
                    if (channel.read(tmpInt) < 0) {
                        channel.close();
                        return null;
                    }
                    tmpInt.clear();
                    if (channel.read(tmpInt) < 0) {
                        channel.close();
                        return null;
                    }
                } catch (IOException e) {
                    errFlg = true;
                    break;
                }
                if (tmpIntBuf.get(0) != vide) {
                    try {
                        // The channel is 24 bytes past the hdlr start (header plus 16 payload
                        // bytes) and trakRemain counts from that start, so this seek lands on the
                        // first byte after the trak.
                        channel.position(channel.position() + trakRemain - 24);
                    } catch (IOException e) {
                    }
                    resetTaglist = true;
                    continue;
                }
                // For a video trak the 16 payload bytes already read are deducted from the seek so
                // the channel still lands right after hdlr.
                skipHeader = 16;
            }

            remainSize -= boxSize;
            if (trakRemain > 0) {
                trakRemain -= boxSize;
            }

            try {
                // Seek to the end of the skipped box: its size minus the 8 header bytes already
                // read minus any payload consumed.
                channel.position(channel.position() + boxSize - skipHeader - 8);
            } catch (IOException e) {
                errFlg = true;
                break;
            }
        }
        if (errFlg) {
            try {
                channel.close();
            } catch (IOException e) {
                DebugLog.logDebugThrowable(TAG, "getFrameSampleTimeSyncSampleList:", e);
            }
            return null;
        }
        int[] outValue = null;
        try {
            tmpInt.clear();
            if (channel.read(tmpInt) < 0) {
                channel.close();
                return null;
            }
            // The stss payload starts with version and flags, then the 32-bit entry count, so
            // get(1) is the count.
            int count = tmpIntBuf.get(1);
            // The count is rejected when negative or when count * 4 bytes, computed in long,
            // exceed what is left of the file, before the array is allocated.
            if (count < 0 || (long) count * 4 > channel.size() - channel.position()) {
                channel.close();
                return null;
            }
            outValue = new int[count];

            ByteBuffer buffer4 = ByteBuffer.allocate(4);
            IntBuffer intbuf = buffer4.asIntBuffer();

            for (int i = 0; i < count; i++) {
                buffer4.clear();
                if (channel.read(buffer4) < 0) {
                    channel.close();
                    return null;
                }
                outValue[i] = intbuf.get(0);
            }
        } catch (IOException e) {
            DebugLog.logDebugThrowable(TAG, "getFrameSampleTimeSyncSampleList:", e);
            errFlg = true;
        }


        if (errFlg) {
            try {
                channel.close();
            } catch (IOException e) {
                DebugLog.logDebugThrowable(TAG, "getFrameSampleTimeSyncSampleList:", e);
            }
            return null;
        }

        return outValue;
    }

    /**
     * The 454-byte spherical video (V1) uuid box, as 227 big-endian byte pairs.
     */
    private static char[] youtubeTagChars() {
        // Lays the box out in a big-endian buffer: size 454 and type uuid, a 16-byte identifier
        // decoded from hex, then an ASCII XML payload, and returns it as 227 chars of two bytes
        // each. The pieces must total exactly 454 bytes: fewer leave the flipped limit short so
        // the 227-char get throws BufferUnderflowException, more overflow the puts.
        ByteBuffer box = ByteBuffer.allocate(YOUTUBE_TAGLEN);
        box.putInt(YOUTUBE_TAGLEN).putInt('u' * 65536 * 256 + 'u' * 65536 + 'i' * 256 + 'd');
        box.put(com.coremedia.iso.Hex.decodeHex("FFCC8263F8554A938814587A02521FDD"));
        box.put(("<?xml version=\"1.0\"?><rdf:SphericalVideo xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\""
                + " xmlns:GSpherical=\"http://ns.google.com/videos/1.0/spherical/\"><GSpherical:Spherical>true</GSpherical:Spherical>"
                + "<GSpherical:Stitched>true</GSpherical:Stitched><GSpherical:StitchingSoftware>Spherical Metadata Tool"
                + "</GSpherical:StitchingSoftware><GSpherical:ProjectionType>equirectangular</GSpherical:ProjectionType>"
                + "</rdf:SphericalVideo>").getBytes(StandardCharsets.US_ASCII));
        box.flip();
        char[] chars = new char[YOUTUBE_TAGLEN / 2];
        box.asCharBuffer().get(chars);
        return chars;
    }

    /**
     * Adds 454 to a 4-byte big-endian box size and returns the new 4 bytes, so an enclosing box
     * grows by the inserted uuid box; szHeader must be exactly 4 bytes. Example: 00 00 10 00
     * (4096) becomes 00 00 11 C6 (4550).
     */
    private static byte[] adjustHeaderSize(byte[] szHeader) {
        ByteBuffer write = ByteBuffer.allocate(4);
        write.put(szHeader);
        write.flip();
        IntBuffer sizebuf = write.asIntBuffer();
        sizebuf.put(sizebuf.get(0) + YOUTUBE_TAGLEN);
        return write.array();
    }

    /**
     * Copies filePath to a sibling whose name gets _youtube before the extension while inserting
     * the 454-byte uuid box: bytes up to MdatOffset, that box's size plus 454, bytes up to
     * HighlightOffset, that box's size plus 454, bytes up to YoutubeOffset, the new box, then the
     * rest; the copy is then renamed over filePath and the rename result is returned. Its caller
     * passes the moov offset, the video trak offset and the trak end, so both enclosing sizes
     * cover the insert.
     */
    private static boolean writeYoutubeFile(String filePath, long MdatOffset,
                                            long HighlightOffset, long YoutubeOffset) {
        // YouTubeタグ書き込み
        // パディング部YouTubeタグ作成
        // 227文字454バイトで作成
        char[] tagdata = youtubeTagChars();
        // Re-serialises the chars as big-endian pairs, giving back the same 454 bytes the builder
        // laid out.
        ByteBuffer tagbuf = ByteBuffer.allocate(YOUTUBE_TAGLEN);
        for (int i = 0; i < 227; i++) {
            tagbuf.putChar(tagdata[i]);
        }
        tagbuf.flip();
        // The split regex is an escaped dot; the output name joins the first two pieces, so
        // /x/clip.MP4 becomes /x/clip_youtube.MP4.
        String fname[] = filePath.split("\\.");
        String outfname = fname[0] + "_youtube." + fname[1];

        FileOutputStream out = null;
        FileInputStream in = null;
        long filesize = 0;

        boolean flag = true;
        try {
            File file = new File(filePath);
            in = new FileInputStream(filePath);
            out = new FileOutputStream(outfname);
            filesize = file.length();
            flag = false;
        } catch (IOException e) {
            flag = true;
        }
        if (flag) {
            return false;
        }

        // ①MdatOffsetまでをコピーし、続くボックスサイズを調整
        byte[] b = null;
        // Leading bytes are copied in 60,000,000-byte chunks plus a remainder to bound each
        // buffer: an offset of 130,000,000 gives 2 chunks and then 10,000,000 bytes.
        int loopcount = (int) Math.floor(MdatOffset / 60000000L);
        int remain = (int) (MdatOffset % 60000000L);
        if (loopcount > 0) {
            for (int i = 0; i < loopcount; i++) {
                b = new byte[60000000];
                try {
                    in.read(b, 0, 60000000);
                    out.write(b);
                    out.flush();
                } catch (IOException e) {
                    flag = true;
                }
                if (flag) {
                    try {
                        in.close();
                        out.close();
                    } catch (IOException e) {
                    }
                    return false;
                }
            }
        }
        b = new byte[remain];
        try {
            in.read(b, 0, remain);
            out.write(b);

            byte[] szHeader = new byte[4];
            // The 4 bytes at MdatOffset are the first enclosing box's size field; they are read
            // and written back enlarged.
            in.read(szHeader, 0, 4);
            out.write(adjustHeaderSize(szHeader));
            out.flush();
        } catch (IOException e) {
            flag = true;
        }
        if (flag) {
            try {
                in.close();
                out.close();
            } catch (IOException e) {
            }
            return false;
        }

        // ②HighlightOffsetまでをコピーし、続くボックスサイズを調整
        remain = (int) ((HighlightOffset - MdatOffset - 4) % 60000000L);
        // The 4 size bytes already written are excluded, so this copy ends right before the size
        // field at HighlightOffset.
        b = new byte[remain];
        try {
            in.read(b, 0, remain);
            out.write(b);
            byte[] szHeader = new byte[4];
            in.read(szHeader, 0, 4);
            out.write(adjustHeaderSize(szHeader));
            out.flush();
        } catch (IOException e) {
            flag = true;
        }
        if (flag) {
            try {
                in.close();
                out.close();
            } catch (IOException e) {
            }
            return false;
        }

        // ③YouTubeタグまでのコピーして、YouTubeタグ書き込み
        remain = (int) ((YoutubeOffset - HighlightOffset - 4) % 60000000L);
        // Again minus the 4 size bytes just written; the new box lands exactly at YoutubeOffset
        // and the original bytes from there follow it.
        b = new byte[remain];
        try {
            in.read(b, 0, remain);
            out.write(b);
            out.write(tagbuf.array());
            out.flush();
        } catch (IOException e) {
            flag = true;
        }
        if (flag) {
            try {
                in.close();
                out.close();
            } catch (IOException e) {
            }
            return false;
        }

        // ④YouTubeタグからファイルの最後までコピー

        long mdatPos = filesize - YoutubeOffset;
        // Everything from YoutubeOffset to the end of the original file is copied with the same
        // chunking.
        loopcount = (int) Math.floor(mdatPos / 60000000L);
        remain = (int) (mdatPos % 60000000L);
        if (loopcount > 0) {
            for (int i = 0; i < loopcount; i++) {
                b = new byte[60000000];
                try {
                    in.read(b, 0, 60000000);
                    out.write(b);
                    out.flush();
                } catch (IOException e) {
                    flag = true;
                }
                if (flag) {
                    try {
                        in.close();
                        out.close();
                    } catch (IOException e) {
                    }
                    return false;
                }
            }
        }
        b = new byte[remain];
        try {
            in.read(b, 0, remain);

            out.write(b);
            out.flush();
            in.close();
            out.close();
        } catch (IOException e) {
            flag = true;
        }
        if (flag) {
            try {
                in.close();
                out.close();
            } catch (IOException e) {

            }
            return false;
        }

        File fileORI = new File(filePath);
        File fileYoutube = new File(outfname);
        // The original is replaced only by this rename; any earlier failure returns false with the
        // original left as it was and the partial copy under the _youtube name.
        return fileYoutube.renameTo(fileORI);
    }

    /**
     * Loads the whole udta box into memory to locate NCTG entry 0x1021, then through a separate
     * RandomAccessFile zeroes the 32 four-byte slots of its value and writes frameList mapped
     * through mapIndicesForFile, as big-endian ints, from the first slot. Returns false when the
     * file cannot be opened or the scan throws.
     */
    public static boolean rewriteHighlightTag(String filePath, ArrayList<Integer> frameList) {
        if (filePath == null || frameList == null) {
            return false;
        }

        final int moov = 'm' * 65536 * 256 + 'o' * 65536 + 'o' * 256 + 'v';
        final int udta = 'u' * 65536 * 256 + 'd' * 65536 + 't' * 256 + 'a';
        final int NCDT = 'N' * 65536 * 256 + 'C' * 65536 + 'D' * 256 + 'T';
        final int NCTG = 'N' * 65536 * 256 + 'C' * 65536 + 'T' * 256 + 'G';

        FileChannel channel;
        RandomAccessFile raf;
        long remain;
        ArrayList<Integer> taglist;

        ByteBuffer tmpInt;
        IntBuffer tmpIntBuf;
        try {
            File file = new File(filePath);
            remain = file.length();
            channel = new FileInputStream(file).getChannel();
            raf = new RandomAccessFile(filePath, "rw");
        } catch (Exception e) {
            DebugLog.logDebugThrowable(TAG, "FileNotFoundException", e);
            return false;
        }

        tmpInt = ByteBuffer.allocate(8);
        tmpInt.order(ByteOrder.BIG_ENDIAN);
        tmpIntBuf = tmpInt.asIntBuffer();

        taglist = new ArrayList<>();
        taglist.add(moov);
        taglist.add(udta);
        taglist.add(NCDT);
        try {
            long tagorffset;
            ByteBuffer udtaBuffer;
            while (true) {
                tmpInt.clear();
                if (channel.read(tmpInt) >= 0) {
                    long boxSize = unsignedInt(tmpIntBuf.get(0));
                    if (boxSize <= remain) {
                        if (tmpIntBuf.get(1) == taglist.get(0)) {
                            // The channel steps back over the udta header so the buffer holds the
                            // box from its first byte and tagorffset is its file offset; a buffer
                            // position plus tagorffset is then a file offset.
                            if (taglist.get(0) == udta) {
                                // udta Offset格納
                                channel.position(channel.position() - 8);
                                tagorffset = channel.position();

                                udtaBuffer = ByteBuffer.allocate((int) boxSize);
                                udtaBuffer.order(ByteOrder.BIG_ENDIAN);
                                channel.read(udtaBuffer);
                                break;
                            }
                            taglist.remove(0);
                            continue;
                        }
                        // A size of 0 means the box runs to the end of the file; like running out
                        // of data below, it leaves udtaBuffer null, so the position call after the
                        // loop throws and the catch returns false.
                        if (boxSize == 0) {
                            udtaBuffer = null; // the box runs to the end of the file
                            tagorffset = 0;
                            break;
                        }
                        remain -= boxSize;
                        channel.position(channel.position() + (boxSize - 8));
                        continue;
                    }
                }
                udtaBuffer = null;
                tagorffset = 0;
                break;
            }

            byte[] tmp = new byte[8];
            // The first 8 bytes are udta's own header; its children follow.
            udtaBuffer.position(0);
            udtaBuffer.get(tmp);

            while (true) {
                udtaBuffer.get(tmp);
                ByteBuffer buffer = ByteBuffer.wrap(tmp);
                buffer.order(ByteOrder.BIG_ENDIAN);
                IntBuffer intBuf = buffer.asIntBuffer();
                long size = unsignedInt(intBuf.get(0));
                int boxId = intBuf.get(1);

                if (boxId == NCDT) {
                    // NCDTの中へ進む
                    continue;
                }
                if (boxId == NCTG) {
                    // size is never negative after unsignedInt, so this loop ends only at the
                    // 0x1021 break or by an exception when an entry read runs past the buffer.
                    while (-1L < size) {
                        udtaBuffer.get(tmp);
                        buffer.clear();
                        buffer = ByteBuffer.wrap(tmp);
                        buffer.order(ByteOrder.BIG_ENDIAN);

                        buffer.getShort();
                        short tmpTag = buffer.getShort();
                        short tagType = buffer.getShort();
                        short tagLen = buffer.getShort();

                        if (tmpTag == 0x1021) {
                            // The buffer position is now just past the entry header, at the start
                            // of its value.
                            raf.seek(udtaBuffer.position() + tagorffset);
                            // All 32 slots are cleared first so a shorter list leaves zeros, which
                            // readFrameTags leaves out; the list is then written from the first
                            // slot.
                            for (int i = 0; i < 32; i++) {
                                raf.writeInt(0);
                            }
                            ArrayList<Integer> mappedList = mapIndicesForFile(frameList, filePath);
                            raf.seek(udtaBuffer.position() + tagorffset);
                            for (int i = 0; i < mappedList.size(); i++) {
                                raf.writeInt(mappedList.get(i));
                            }
                            break;
                        }
                        // Other entries are skipped by tagValueSize(type) times the count.
                        udtaBuffer.position(udtaBuffer.position() + tagValueSize(tagType) * tagLen);
                    }
                    continue;
                }
                // Any other box is stepped over inside the buffer; once the next box would start
                // at or past the limit, or size is 0, the scan is done and true is returned.
                if (size > 0) {
                    long nextPos = udtaBuffer.position() + size - 8;
                    if (udtaBuffer.limit() > nextPos) {
                        udtaBuffer.position((int) nextPos);
                        continue;
                    }
                }
                return true;
            }
        } catch (Exception e) {
            DebugLog.logErrorThrowable(TAG, "rewriteHighlightTag:", e);
            return false;
        }
    }

    /**
     * Copies filePath0's udta, patched, into filePath1: NCTG entry 19 gets filePath1's sample
     * count, entries 20 and 21 and the 0x1021 slots are zeroed, and OP03's records are replaced by
     * gimbal records for the ranges in timeArray. The new udta follows the part of filePath1's
     * moov before its udta, or all of moov if it has none, in a new moov appended to the file, and
     * the old moov becomes a free box of the same size. Failures are logged, not thrown.
     */
    public static void addMakerNote(String filePath0, String filePath1, ArrayList<ScaledDecimal> timeArray) {
        final int moov = 'm' * 65536 * 256 + 'o' * 65536 + 'o' * 256 + 'v';
        final int udta = 'u' * 65536 * 256 + 'd' * 65536 + 't' * 256 + 'a';
        final int NCDT = 'N' * 65536 * 256 + 'C' * 65536 + 'D' * 256 + 'T';
        final int NCTG = 'N' * 65536 * 256 + 'C' * 65536 + 'T' * 256 + 'G';
        final int NCDB = 'N' * 65536 * 256 + 'C' * 65536 + 'D' * 256 + 'B';
        final int OP03 = 'O' * 65536 * 256 + 'P' * 65536 + '0' * 256 + '3';
        final int free = 'f' * 65536 * 256 + 'r' * 65536 + 'e' * 256 + 'e';

        Mp4VideoInfo info = new Mp4VideoInfo();
        long remain = 0;
        FileInputStream inputStream = null;
        FileChannel channel = null;
        RandomAccessFile raf = null;
        FileChannel wChannel = null;
        try {
            File file = new File(filePath0);
            remain = file.length();
            inputStream = new FileInputStream(file);
            channel = inputStream.getChannel();
            raf = new RandomAccessFile(filePath1, "rw");
            wChannel = raf.getChannel();
            // info is read from the source and later used by buildGimbalList to convert the
            // timeArray values.
            info.readTimescales(filePath0);
            info.readDimensions(filePath0);
        } catch (Exception e) {
            // An open failure is only logged; the following reads then throw on the null channel
            // and the outer catch logs that, so nothing is written.
            DebugLog.logDebugThrowable(TAG, "FileNotFoundException", e);
        }

        //ビデオのTagを読み込むバッファ
        ByteBuffer tmpInt = ByteBuffer.allocate(8);
        tmpInt.order(ByteOrder.BIG_ENDIAN);
        IntBuffer tmpIntBuf = tmpInt.asIntBuffer();

        ArrayList<Integer> taglist = new ArrayList<>();
        taglist.add(moov);
        taglist.add(udta);

        try {
            // 入力ファイルのudtaボックスを読み込む
            int udtaSize = 0;
            ByteBuffer udtaBuffer = null;
            while (true) {
                tmpInt.clear();
                if (channel.read(tmpInt) < 0) {
                    break;
                }
                long boxSize = unsignedInt(tmpIntBuf.get(0));
                if (boxSize > remain) {
                    break;
                }
                if (tmpIntBuf.get(1) != taglist.get(0)) {
                    if (boxSize == 0) {
                        break; // the box runs to the end of the file
                    }
                    remain -= boxSize;
                    channel.position(channel.position() + (boxSize - 8));
                    continue;
                }
                if (taglist.get(0) != udta) {
                    taglist.remove(0);
                    continue;
                }
                // udta found: its size is kept for the later size fix-up, and the channel steps
                // back so the buffer holds the whole box including its header.
                udtaSize = (int) boxSize;
                channel.position(channel.position() - 8);
                udtaBuffer = ByteBuffer.allocate(udtaSize);
                udtaBuffer.order(ByteOrder.BIG_ENDIAN);
                channel.read(udtaBuffer);
                break;
            }

            // The destination's video sample count is both the value written to entry 19 and the
            // cap on gimbal records in buildGimbalList.
            int gimbalIndex = findGimbalIndex(filePath1);
            byte[] tmp = new byte[8];
            udtaBuffer.position(0);
            udtaBuffer.get(tmp);
            int limit = udtaBuffer.limit();

            boolean hasOp03 = false;
            int removeSize = 0;
            int insertPos = -1;
            int ncdbOffset = 0;
            int op03Size = 0;
            int op03Offset = 0;
            int restPos = -1;
            int ncdbSize = 0;
            int ncdtOffset = 0;
            int ncdtSize = 0;

            while (udtaBuffer.position() < limit) {
                udtaBuffer.get(tmp);
                ByteBuffer buffer = ByteBuffer.wrap(tmp);
                buffer.order(ByteOrder.BIG_ENDIAN);
                IntBuffer intBuf = buffer.asIntBuffer();
                long size = unsignedInt(intBuf.get(0));
                int boxId = intBuf.get(1);
                // NCDT's size and offset are recorded for the fix-up, and the loop continues into
                // its children instead of skipping it.
                if (boxId == NCDT) {
                    ncdtSize = (int) size;
                    ncdtOffset = udtaBuffer.position() - 8;
                    continue;
                }
                if (boxId == NCTG) {
                    // NCTG内の特定タグの値を書き換える
                    int tagEnd = udtaBuffer.position() - 8 + (int) size;
                    // tagEnd is the buffer offset where NCTG ends, its start plus its size;
                    // entries are read until then.
                    while (udtaBuffer.position() < tagEnd) {
                        udtaBuffer.get(tmp);
                        buffer.clear();
                        buffer = ByteBuffer.wrap(tmp);
                        buffer.order(ByteOrder.BIG_ENDIAN);
                        buffer.getShort();
                        short tag = buffer.getShort();
                        short type = buffer.getShort();
                        short count = buffer.getShort();
                        // Entry 19: the 4-byte big-endian sample count is written at the value
                        // start and the position moves 4 more, 8 bytes past the entry header in
                        // all.
                        if (tag == 19) {
                            ByteBuffer wbuffer = ByteBuffer.allocate(4).putInt(gimbalIndex);
                            wbuffer.position(0);
                            udtaBuffer.put(wbuffer);
                            udtaBuffer.position(udtaBuffer.position() + 4);
                        } else {
                            ByteBuffer wbuffer;
                            // Entries 20 and 21 get 8 zero bytes and entry 0x1021 gets count times
                            // element size zero bytes, each put also advancing past the value;
                            // other entries are skipped unchanged.
                            if (tag == 20) {
                                wbuffer = ByteBuffer.allocate(8).putLong(0L);
                                wbuffer.position(0);
                            } else if (tag == 21) {
                                wbuffer = ByteBuffer.allocate(8).putLong(0L);
                                wbuffer.position(0);
                            } else {
                                if (tag != 0x1021) {
                                    udtaBuffer.position(udtaBuffer.position() + tagValueSize(type) * count);
                                    continue;
                                }
                                wbuffer = ByteBuffer.allocate(count * tagValueSize(type));
                                wbuffer.position(0);
                            }
                            udtaBuffer.put(wbuffer);
                        }
                    }
                } else if (boxId == NCDB) {
                    // NCDB内のOP03データを取り除く
                    ncdbSize = (int) size;
                    ncdbOffset = udtaBuffer.position() - 8;
                    long ncdbEnd = ncdbOffset + ncdbSize;
                    while (udtaBuffer.position() < ncdbEnd) {
                        udtaBuffer.get(tmp);
                        buffer.clear();
                        buffer = ByteBuffer.wrap(tmp);
                        buffer.order(ByteOrder.BIG_ENDIAN);
                        // NCDB children are scanned by their own headers until the NCDB end.
                        long childSize = unsignedInt(buffer.getInt());
                        if (buffer.getInt() == OP03) {
                            int op03BoxSize = (int) childSize;
                            op03Offset = udtaBuffer.position() - 8;
                            ByteBuffer.allocate(32);
                            // The 32 bytes after the OP03 header form its record header: an int
                            // and a short skipped, the record size as a short, the record count as
                            // an int, and 20 more bytes, 4 + 2 + 2 + 4 + 20. readGimbalData
                            // expects a record size of 0x10 and a count equal to the sample count.
                            byte[] header = new byte[32];
                            udtaBuffer.get(header);
                            ByteBuffer headerBuffer = ByteBuffer.wrap(header);
                            headerBuffer.getInt();
                            headerBuffer.getShort();
                            short entrySize = headerBuffer.getShort();
                            int entryCount = headerBuffer.getInt();
                            headerBuffer.get(new byte[20]);
                            // All records are dropped and every enclosing size shrinks by the same
                            // amount; insertPos marks where new records go and restPos where the
                            // kept tail resumes. Example: 300 records of 16 bytes remove 4800
                            // bytes, so an OP03 of 4840 keeps 40.
                            removeSize = entryCount * entrySize;
                            ncdtSize -= removeSize;
                            ncdbSize -= removeSize;
                            udtaSize -= removeSize;
                            op03Size = op03BoxSize - removeSize;
                            insertPos = udtaBuffer.position();
                            udtaBuffer.position(udtaBuffer.position() + removeSize);
                            restPos = udtaBuffer.position();
                            hasOp03 = true;
                            continue;
                        }
                        // Other NCDB children are skipped by their size.
                        udtaBuffer.position(udtaBuffer.position() + (int) childSize - 8);
                    }
                } else {
                    udtaBuffer.position(udtaBuffer.position() + (int) size - 8);
                }
            }

            // 書き込むudtaを組み立てる
            ByteBuffer writeBuffer;
            if (hasOp03) {
                try {
                    ArrayList<Float> gimbalArray = buildGimbalList(filePath0, info, timeArray, gimbalIndex);
                    int insertBoxSize;
                    short gimbalCount;
                    // Each gimbal frame is 4 floats of 4 bytes, so the insert is size * 4 bytes
                    // and the record count is size / 4: 600 frames give 2400 floats, 9600 bytes
                    // and a count of 600. A null or empty list inserts nothing and writes a count
                    // of 0.
                    if (gimbalArray == null) {
                        gimbalArray = new ArrayList<>();
                        gimbalArray.clear();
                        insertBoxSize = 0;
                        gimbalCount = 0;
                    } else if (gimbalArray.size() != 0) {
                        insertBoxSize = gimbalArray.size() * 4;
                        gimbalCount = (short) (gimbalArray.size() / 4);
                    } else {
                        insertBoxSize = 0;
                        gimbalCount = 0;
                    }
                    writeBuffer = ByteBuffer.allocate(udtaBuffer.limit() - removeSize + insertBoxSize);
                    // Everything before insertPos is copied as is; the record count field, 24
                    // bytes before insertPos and 8 bytes into the 32-byte record header, is then
                    // overwritten.
                    writeBuffer.put(udtaBuffer.array(), 0, insertPos);
                    ByteBuffer gimbalBuffer = ByteBuffer.allocate(insertBoxSize);
                    ByteBuffer timeScaleBuffer = ByteBuffer.allocate(4).putInt(gimbalCount);
                    timeScaleBuffer.flip();
                    writeBuffer.position(insertPos - 32 + 8);
                    writeBuffer.put(timeScaleBuffer);
                    writeBuffer.position(insertPos);
                    //gimbalData情報のbyteBuffer
                    ByteBuffer ddBuffer = ByteBuffer.allocate(4);
                    // Gimbal floats are stored little-endian, the order readGimbalData reads them
                    // in.
                    ddBuffer.order(ByteOrder.LITTLE_ENDIAN);
                    int gimbalSize = gimbalArray.size();
                    for (int i = 0; i < gimbalSize; i++) {
                        ddBuffer.clear();
                        ddBuffer.putFloat(gimbalArray.get(i));
                        ddBuffer.flip();
                        gimbalBuffer.put(ddBuffer);
                    }
                    gimbalBuffer.flip();
                    writeBuffer.put(gimbalBuffer);
                    // The tail after the removed records follows the new ones; the four size
                    // fields all lie before insertPos, so their offsets are unchanged and each is
                    // rewritten with its shrunk size plus insertBoxSize.
                    writeBuffer.put(udtaBuffer.array(), restPos, udtaBuffer.limit() - restPos);
                    writeBuffer.position(op03Offset);
                    writeBuffer.putInt(op03Size + insertBoxSize);
                    writeBuffer.position(ncdbOffset);
                    writeBuffer.putInt(ncdbSize + insertBoxSize);
                    writeBuffer.position(ncdtOffset);
                    writeBuffer.putInt(ncdtSize + insertBoxSize);
                    writeBuffer.position(0);
                    writeBuffer.putInt(insertBoxSize + udtaSize);
                } catch (Exception e) {
                    // If building or writing the records throws, the udta is written with the
                    // records removed, a count of 0 and sizes shrunk by removeSize only.
                    writeBuffer = ByteBuffer.allocate(udtaBuffer.limit() - removeSize);
                    writeBuffer.put(udtaBuffer.array(), 0, insertPos);
                    writeBuffer.put(udtaBuffer.array(), restPos, udtaBuffer.limit() - restPos);
                    writeBuffer.position(insertPos - 32 + 8);
                    writeBuffer.putInt(0);
                    writeBuffer.position(op03Offset);
                    writeBuffer.putInt(op03Size);
                    writeBuffer.position(ncdbOffset);
                    writeBuffer.putInt(ncdbSize);
                    writeBuffer.position(ncdtOffset);
                    writeBuffer.putInt(ncdtSize);
                    writeBuffer.position(0);
                    writeBuffer.putInt(udtaSize);
                }
            } else {
                // Without OP03 the patched udta is copied whole.
                writeBuffer = ByteBuffer.allocate(udtaBuffer.limit());
                writeBuffer.put(udtaBuffer.array());
            }

            new ArrayList<>();
            taglist.add(moov);
            taglist.add(udta);
            // wBuf is big-endian by default, and the absolute getInt calls below read size and
            // type regardless of where the read left its position.
            ByteBuffer wBuf = ByteBuffer.allocate(8);
            wBuf.clear();
            long udtaOffset = -1L;
            long moovOffset = -1L;
            long moovSize = 0L;
            long udtaBoxSize;
            // 出力ファイルのmoovとudtaの位置を探す
            while (true) {
                wBuf.clear();
                if (wChannel.read(wBuf) >= 0) {
                    if (wBuf.getInt(4) == moov) {
                        moovOffset = wChannel.position() - 8;
                        moovSize = wBuf.getInt(0);
                        continue;
                    }
                    if (wBuf.getInt(4) != udta) {
                        wChannel.position(wChannel.position() + unsignedInt(wBuf.getInt(0)) - 8);
                        continue;
                    }
                    udtaOffset = wChannel.position() - 8;
                    udtaBoxSize = wBuf.getInt(0);
                } else {
                    udtaBoxSize = 0L;
                }
                break;
            }
            // Without a moov in the destination nothing is written.
            if (0L == moovSize) {
                return;
            }
            // 新しいmoovをファイル末尾に書き込み、元のmoovはfreeボックスにする
            int headSize = (int) ((0L == udtaBoxSize ? moovOffset + moovSize : udtaOffset) - moovOffset);
            // headSize is the part of the old moov kept, from its start to its udta, or all of it
            // when there is none; the new moov is that part plus the rebuilt udta, with its size
            // field rewritten to the sum. Example: moov at 1000 with udta at 5000 keeps 4000
            // bytes.
            ByteBuffer moovBuffer = ByteBuffer.allocate(writeBuffer.array().length + headSize);
            ByteBuffer headBuffer = ByteBuffer.allocate(headSize);
            wChannel.position(moovOffset);
            wChannel.read(headBuffer);
            moovBuffer.put(headBuffer.array());
            moovBuffer.put(writeBuffer.array());
            moovBuffer.position(0);
            int oldMoovSize = (int) moovSize;
            moovBuffer.putInt(writeBuffer.array().length + headSize);
            // The new moov is appended at the current end of the file.
            wChannel.position(wChannel.size());
            moovBuffer.position(0);
            wChannel.write(moovBuffer);
            // The old moov region is zero-filled and then given the old size with type free, so
            // readers skip it and use the appended moov; headBuffer was read from that region
            // before, which is why the clearing comes after the append.
            ByteBuffer clearBuffer = ByteBuffer.allocate(oldMoovSize);
            wChannel.position(moovOffset);
            clearBuffer.position(0);
            wChannel.write(clearBuffer);
            raf.seek(moovOffset);
            raf.writeInt(oldMoovSize);
            raf.writeInt(free);
            raf.close();
            // When the source has a uuid box after its first trak, the destination gets one too;
            // raf is closed just before, so all writes are done when the file is copied and
            // replaced.
            if (true == hasYoutubeTag(filePath0)) {
                addYoutubeTag(filePath1);
            }
        } catch (Exception e) {
            DebugLog.logErrorThrowable(TAG, "addMakerNote", e);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (raf != null) {
                    raf.close();
                }
            } catch (IOException e) {
                DebugLog.logDebugThrowable(TAG, "addMakerNote.IOException:", e);
            }
        }

    }

    /**
     * Returns true when NCTG, reached past NCHD under moov, udta and NCDT, holds entry 0x4B of
     * type 7 with prefix 0 or 0x200 whose value has '0' and '1' in bytes 0 and 1 and the value 1
     * in bytes 4 and 5. updateFrameSizeTag zeroes byte 4, after which this returns false.
     */
    public static boolean checkSpecialTag(String filePath) {
        final int moov = 'm' * 65536 * 256 + 'o' * 65536 + 'o' * 256 + 'v';
        final int udta = 'u' * 65536 * 256 + 'd' * 65536 + 't' * 256 + 'a';
        final int NCDT = 'N' * 65536 * 256 + 'C' * 65536 + 'D' * 256 + 'T';
        final int NCHD = 'N' * 65536 * 256 + 'C' * 65536 + 'H' * 256 + 'D';
        final int NCTG = 'N' * 65536 * 256 + 'C' * 65536 + 'T' * 256 + 'G';

        new ArrayList<>();
        ByteBuffer tmpInt = ByteBuffer.allocate(8);
        tmpInt.order(ByteOrder.BIG_ENDIAN);
        IntBuffer tmpIntBuf = tmpInt.asIntBuffer();
        ArrayList<Integer> boxTagIdArray = new ArrayList<>();
        boxTagIdArray.add(moov);
        boxTagIdArray.add(udta);
        boxTagIdArray.add(NCDT);
        boxTagIdArray.add(NCHD);

        long remain;
        FileInputStream inputStream;
        FileChannel channel;
        try {
            File file = new File(filePath);
            remain = file.length();
            inputStream = new FileInputStream(file);
            channel = inputStream.getChannel();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        boolean flagSpecial = true;
        boolean isEnable;
        try {
            while (true) {
                tmpInt.clear();
                if (channel.read(tmpInt) < 0) {
                    break;
                }
                long boxSize = unsignedInt(tmpIntBuf.get(0));
                if (boxSize > remain) {
                    break;
                }
                if (tmpIntBuf.get(1) != boxTagIdArray.get(0)) {
                    if (boxSize == 0) {
                        break; // the box runs to the end of the file
                    }
                    remain -= boxSize;
                    channel.position(channel.position() + (boxSize - 8));
                    continue;
                }
                if (boxTagIdArray.get(0) == NCHD) {
                    channel.position(channel.position() + (boxSize - 8));
                    break;
                }
                boxTagIdArray.remove(0);
            }
            tmpInt.clear();
            channel.read(tmpInt);
            int tagDataSize = tmpIntBuf.get(0);
            isEnable = (tmpIntBuf.get(1) == NCTG);
            // tagDataSize is NCTG's size minus its header, read as a signed int.
            tagDataSize -= 8;
            if (tagDataSize < 0) {
                return false;
            }
            while (isEnable) {
                tmpInt.clear();
                if (channel.read(tmpInt) >= 0) {
                    tagDataSize -= 8;
                    if (tagDataSize >= 0) {
                        tmpInt.flip();
                        short prefix = tmpInt.getShort();
                        short tag = tmpInt.getShort();
                        short type = tmpInt.getShort();
                        short count = tmpInt.getShort();
                        if (tag == 0x4B && (prefix == 0 || prefix == 0x200) && type == 7) {
                            break;
                        }
                        int size = tagValueSize(type) * count;
                        if (size >= 0) {
                            tagDataSize -= size;
                            if (tagDataSize > 0) {
                                channel.position(channel.position() + size);
                                continue;
                            }
                        }
                    }
                }
                isEnable = false;
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (!isEnable) {
            return false;
        }
        byte[] tagValue = new byte[4];
        try {
            // inputStream shares its position with channel, so this reads the value right after
            // the matching entry header.
            inputStream.read(tagValue, 0, 4);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        if (tagValue[0] == '0' && tagValue[1] == '1') {
            try {
                // The second read continues after the first 4 bytes, so it checks value bytes 4
                // and 5.
                inputStream.read(tagValue, 0, 2);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            if (tagValue[0] != 1 || tagValue[1] != 1) {
                flagSpecial = false;
            }
            try {
                channel.close();
                return flagSpecial;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Follows the JPEG's APP1 Exif data to the Exif sub-IFD, its MakerNote and, in the maker-note
     * IFD, entry 0x4B, returning true when that value's bytes 0 and 1 are '0' and '1' and bytes 4
     * and 5 are 1, the same test checkSpecialTag applies to video. remain tracks the APP1 bytes
     * left; each helper returns the bytes it consumed or remain itself on failure, so a failure
     * shows as remain <= 0.
     */
    public static boolean checkSpecialTagInJpeg(String filePath) {
        boolean isSpecial = false;
        int available;
        FileChannel channel;
        try {
            FileInputStream inputStream = new FileInputStream(filePath);
            available = inputStream.available();
            channel = inputStream.getChannel();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        try {
            // available() is taken as the file size, so remain starts as the APP1 payload length.
            int remain = available - findExifOffset(channel, available);
            if (remain <= 0) {
                return false;
            }
            remain -= skipSignature(channel, new byte[]{'E', 'x', 'i', 'f', 0, 0}, remain);
            if (remain <= 0) {
                return false;
            }
            // The base for Exif offsets is the start of the 8 fixed bytes skipSignature just
            // matched.
            long tiffOffset = channel.position() - 8;
            if (tiffOffset == 0) {
                return false;
            }
            // Exif IFDポインタ
            remain -= findBoxTag(channel, (short) 0x8769, remain);
            if (remain <= 0) {
                return false;
            }
            // advanceByInt's result is negative when the target lies earlier, which raises remain.
            remain -= advanceByInt(channel, (int) tiffOffset, remain);
            // MakerNote
            remain -= findBoxTag(channel, (short) 0x927C, remain);
            if (remain <= 0) {
                return false;
            }
            remain -= advanceByInt(channel, (int) tiffOffset, remain);
            // The maker-note prefix is 5 wildcard bytes, a 0, 2 wildcards and two 0s, followed by
            // the same 8 fixed bytes; offsets inside the maker note are taken from the start of
            // those 8 bytes.
            remain -= skipSignature(channel, new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0, (byte) 0xFF, (byte) 0xFF, 0, 0}, remain);
            if (remain <= 0) {
                return false;
            }
            long makerNoteOffset = channel.position() - 8;
            if (makerNoteOffset == 0) {
                return false;
            }
            remain -= findBoxTag(channel, (short) 0x4B, remain);
            if (remain <= 0) {
                return false;
            }
            // Its result is not checked; the 6 bytes read next decide the outcome.
            advanceByInt(channel, (int) makerNoteOffset, remain);

            ByteBuffer tagValue = ByteBuffer.allocate(6);
            tagValue.clear();
            if (channel.read(tagValue) >= 0 && tagValue.get(0) == '0' && tagValue.get(1) == '1'
                    && tagValue.get(4) == 1 && tagValue.get(5) == 1) {
                isSpecial = true;
            }
            return isSpecial;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Concatenates 4-float gimbal frames for each time range, converting the range's primary and
     * secondary scaled values to sample indices clamped to 0 and to the frames read, and stops at
     * filesCount frames. After the last range, missing frames are padded with the frames after its
     * end, then the final frame repeated. Example: 100 frames, filesCount 60, ranges 10-40 and
     * 50-70 give 30 + 20 frames, then frames 70 to 79. A null timeArray returns null; unreadable
     * data or an empty timeArray, an empty list.
     */
    private static ArrayList<Float> buildGimbalList(String peripheralJpgFilePath, Mp4VideoInfo info, ArrayList<ScaledDecimal> timeArray, int filesCount) {
        if (timeArray == null) {
            return null;
        }

        ArrayList<Float> gimbalList = new ArrayList<Float>();
        float[] gimbalData = readGimbalData(peripheralJpgFilePath);
        if (gimbalData == null) {
            return gimbalList;
        }
        //timeArrayをすべて通過し、対象のジンバルデータを結合します。
        int lframe = gimbalData.length / 4;
        int fileCount = 0;
        // ループ
        for (int timeLoop = 0; timeLoop < timeArray.size(); timeLoop++) {

            int start = timeArray.get(timeLoop).getPrimaryScaled();
            int end = timeArray.get(timeLoop).getSecondaryScaled();

            int mp4StartFrameCount = info.timeToSample(start);
            int mp4EndFrameCount = info.timeToSample(end);

            if (mp4StartFrameCount < 0) {
                mp4StartFrameCount = 0;
            }
            // end is clamped to the frame count lframe; start has no upper clamp, so a start past
            // end contributes no frames.
            if (gimbalData.length / 4 < mp4EndFrameCount) {
                mp4EndFrameCount = lframe;
            }

            for (int i = mp4StartFrameCount; i < mp4EndFrameCount; i++) {

                // Once filesCount frames are taken the inner loop breaks; later ranges add nothing
                // and the padding below has nothing left to add.
                if (fileCount >= filesCount) {
                    DebugLog.logInfo(TAG, "makeGimbalList:TotalFrameOver");
                    break;
                }
                for (int j = 0; j < 4; j++) {
                    //* 4 等于跳过数据， 转换为offset
                    gimbalList.add(gimbalData[i * 4 + j]);

                }
                fileCount++;
            }

            if (timeLoop == timeArray.size() - 1) {
                DebugLog.logInfo(TAG, "makeGimbalList:TotalFrameLack");
                // 不足フレーム分を補う
                while (fileCount < filesCount) {
                    for (int j = 0; j < 4; j++) {
                        float data = 0;
                        // Padding reads the frame at mp4EndFrameCount while it is within the data,
                        // advancing it each time, and repeats the last frame after that.
                        if (mp4EndFrameCount < lframe) {
                            data = gimbalData[mp4EndFrameCount * 4 + j];
                        } else {
                            //最後のジンバル情報
                            data = gimbalData[(lframe - 1) * 4 + j];
                        }
                        gimbalList.add(data);
                    }

                    fileCount++;
                    mp4EndFrameCount++;
                }
            }
        }

        return gimbalList;
    }

    /**
     * Returns a shallow copy with each element passed through info.sampleToTime; the input list is
     * left unchanged.
     */
    public static ArrayList<Integer> remapIndices(ArrayList<Integer> arrToShiftIndices, Mp4VideoInfo info)
    {
        ArrayList<Integer> out = (ArrayList<Integer>) arrToShiftIndices.clone();
        int len = out.size();
        for (int i = 0; i < len; i++) {
            out.set(i, info.sampleToTime(out.get(i)));
        }
        return out;
    }

    /**
     * Same copy-and-map, the other way, through info.timeToSample.
     */
    private static ArrayList<Integer> remapListPrivate (ArrayList <Integer> arrayList, Mp4VideoInfo info) {

        ArrayList<Integer> out = (ArrayList<Integer>) arrayList.clone() ;
        int len = out.size();
        for(int i = 0; i < len; i++) {
            out.set(i , info.timeToSample(out.get(i)));
        }
        return out ;
    }

    /**
     * Reads timing from filepath's own file, then maps with sampleToTime.
     */
    public  static ArrayList<Integer> remapListForFile (ArrayList <Integer> arrayList, String filepath){

        Mp4VideoInfo info = new Mp4VideoInfo();
        info.readTimescales(filepath);
        info.readDimensions(filepath);
        return remapIndices(arrayList, info);
    }

    /**
     * Reads timing from filepath's own file, then maps with timeToSample; rewriteHighlightTag
     * stores values mapped this way.
     */
    public  static ArrayList <Integer> mapIndicesForFile (ArrayList <Integer> arrayList, String filepath) {

        Mp4VideoInfo info = new Mp4VideoInfo();
        info.readTimescales (filepath);
        info.readDimensions(filepath);
        return remapListPrivate(arrayList, info) ;
    }

    /**
     * Returns a file's OP03 records as a flat array of 4 floats per record, accepting them only
     * when the 32-byte record header carries the expected format shorts and a record count equal
     * to the file's video sample count, and the box holds that many 16-byte records. Any failure
     * gives null.
     */
    public static float[] readGimbalData (String peripheralJpgFilePath) {
        final int moov = 'm' * 65536 * 256 + 'o' * 65536 + 'o' * 256 + 'v';
        final int udta = 'u' * 65536 * 256 + 'd' * 65536 + 't' * 256 + 'a';
        final int NCDT = 'N' * 65536 * 256 + 'C' * 65536 + 'D' * 256 + 'T';
        final int NCDB = 'N' * 65536 * 256 + 'C' * 65536 + 'D' * 256 + 'B';
        final int OP03 = 'O' * 65536 * 256 + 'P' * 65536 + '0' * 256 + '3';

        int gimbalIndex = findGimbalIndex(peripheralJpgFilePath);
        float[] gimbalData = null;
        if (gimbalIndex < 0) {
            return null;
        }

        long remain = 0;

        FileChannel channel;
        boolean flg;
        try {
            File file = new File(peripheralJpgFilePath);
            remain = file.length();
            channel = new FileInputStream(file).getChannel();
            flg = false;
        } catch (IOException e) {
            DebugLog.logDebugThrowable(TAG, "gimbalIndex:", e);
            flg = true;
            channel = null;
        }
        if (flg) {
            return null;
        }
        if (channel == null) {
            return null;
        }

        ByteBuffer tmpInt = ByteBuffer.allocate(8);
        tmpInt.order(ByteOrder.BIG_ENDIAN);
        ArrayList<Integer> taglist = new ArrayList<>();
        taglist.add(moov);
        taglist.add(udta);
        taglist.add(NCDT);
        taglist.add(NCDB);
        taglist.add(OP03);
        IntBuffer tmpIntBuf = tmpInt.asIntBuffer();

        while (true) {
            tmpInt.clear();
            try {
                if (channel.read(tmpInt) < 0) {
                    flg = true;
                    break;
                }
            } catch (IOException e) {
                DebugLog.logDebugThrowable(TAG, "gimbalIndex:", e);
                flg = true;
                break;
            }
            long boxSize = unsignedInt(tmpIntBuf.get(0));
            if (boxSize > remain) {
                flg = true;
                break;
            }
            // Boxes of 16 bytes or less are not entered even on a type match, so a header-only box
            // of a listed type is skipped like a sibling.
            if (tmpIntBuf.get(1) == taglist.get(0) && boxSize > 16) {
                taglist.remove(0);
                remain -= 8;
                if (taglist.isEmpty()) {
                    break;
                }
                continue;
            }
            if (boxSize == 0) {
                flg = true; // the box runs to the end of the file
                break;
            }
            remain -= boxSize;
            try {
                channel.position(channel.position() + (boxSize - 8));
            } catch (IOException e) {
                flg = true;
                break;
            }
        }
        if (flg) {
            try {
                channel.close();
            } catch (IOException e) {
                DebugLog.logDebugThrowable(TAG, "gimbalIndex:", e);
            }
            return null;
        }

        // tmpIntBuf still holds the OP03 header, so dataSize is its payload length.
        long dataSize = unsignedInt(tmpIntBuf.get(0)) - 8;

        tmpInt.clear();
        try {
            if (channel.read(tmpInt) < 0) {
                return null;
            }
        } catch (IOException e) {
            DebugLog.logDebugThrowable(TAG, "gimbalIndex:", e);
            flg = true;
        }
        tmpInt.flip();
        String errorMessage;
        // The first 8 payload bytes are a format short, a skipped short, then shorts that must be
        // 1 and 0x10, the 0x10 matching the 16-byte record length read below.
        if (tmpInt.getShort() != 0x3031) {
            errorMessage = "gimbal format error:";
        } else {
            tmpInt.getShort();
            if (tmpInt.getShort() != 0x1) {
                errorMessage = "gimbal format2 error:";
            } else if (tmpInt.getShort() != 0x10) {
                errorMessage = "gimbal format3 error:";
            } else {
                tmpInt.clear();
                try {
                    if (channel.read(tmpInt) < 0) {
                        return null;
                    }
                } catch (IOException e) {
                    DebugLog.logDebugThrowable(TAG, "gimbalIndex:", e);
                    flg = true;
                }
                tmpInt.flip();
                // The count at payload offset 8 must equal the sample count; the remaining 16
                // header bytes are then read and discarded, completing the 32-byte header.
                // Example: an OP03 of 9640 bytes gives dataSize 9632 and remain 9600, which
                // exactly fits 600 records of 16 bytes.
                if (gimbalIndex == tmpInt.getInt()) {
                    remain = dataSize - 32;
                    if (remain <= 0) {
                        return null;
                    }
                    for (int i = 0; i < 2; i++) {
                        tmpInt.clear();
                        try {
                            if (channel.read(tmpInt) < 0) {
                                return null;
                            }
                        } catch (IOException e) {
                            DebugLog.logDebugThrowable(TAG, "gimbalIndex:", e);
                            flg = true;
                        }
                        tmpInt.flip();
                    }
                    if (flg) {
                        try {
                            channel.close();
                        } catch (IOException e) {
                            DebugLog.logDebugThrowable(TAG, "gimbalIndex:", e);
                        }
                        return null;
                    }
                    // The payload after the header must hold gimbalIndex records of 16 bytes each;
                    // the product is computed in long.
                    if (remain - (long) gimbalIndex * 16 < 0) {
                        return null;
                    }
                    // Records are little-endian floats; the IntBuffer view made earlier keeps its
                    // big-endian order, and only getFloat on tmpInt is used from here on.
                    tmpInt.order(ByteOrder.LITTLE_ENDIAN);
                    float[] readData = new float[gimbalIndex * 4];

                    // Each record takes two 8-byte reads of two floats each; a short read ends the
                    // loop early and later entries stay 0.
                    for (int i = 0; i < gimbalIndex; i++) {

                        tmpInt.clear();
                        try {
                            if (channel.read(tmpInt) < 0) {
                                break;
                            }
                        } catch (IOException e) {
                            DebugLog.logDebugThrowable(TAG, "gimbalIndex:", e);
                            flg = true;
                        }
                        tmpInt.flip();
                        readData[i * 4 + 0] = tmpInt.getFloat();
                        readData[i * 4 + 1] = tmpInt.getFloat();
                        tmpInt.clear();
                        try {
                            if (channel.read(tmpInt) < 0) {
                                break;
                            }
                        } catch (IOException e) {
                            DebugLog.logDebugThrowable(TAG, "gimbalIndex:", e);
                            flg = true;
                        }
                        tmpInt.flip();
                        readData[i * 4 + 2] = tmpInt.getFloat();
                        readData[i * 4 + 3] = tmpInt.getFloat();
                    }

                    try {
                        float[] result = flg ? null : readData;
                        channel.close();
                        gimbalData = result;
                    } catch (IOException e) {
                        DebugLog.logDebugThrowable(TAG, "gimbalIndex:", e);
                    }

                    return gimbalData;
                }
                errorMessage = "gimbal format4 error:";
            }
        }
        DebugLog.logDebug(TAG, errorMessage);
        return null;
    }

    /**
     * Returns true on the first box of type uuid reached after entering moov and then its first
     * trak, whether inside that trak or later in moov; only the type is checked, not the 454-byte
     * size. Opening or parsing errors give false.
     */
    public static boolean hasYoutubeTag(String filePath_ORI) {
        final int moov = 'm' * 65536 * 256 + 'o' * 65536 + 'o' * 256 + 'v';
        final int trak = 't' * 65536 * 256 + 'r' * 65536 + 'a' * 256 + 'k';
        final int uuid = 'u' * 65536 * 256 + 'u' * 65536 + 'i' * 256 + 'd';

        FileChannel channel;
        long remain = 0;
        try {
            File file = new File(filePath_ORI);
            remain = file.length();
            channel = new FileInputStream(file).getChannel();
        } catch (Exception e) {
            DebugLog.logDebugThrowable(TAG, "FileNotFoundException", e);
            channel = null;
        }
        ByteBuffer tmpInt = ByteBuffer.allocate(8);
        tmpInt.order(ByteOrder.BIG_ENDIAN);
        IntBuffer tmpIntBuf = tmpInt.asIntBuffer();
        try {
            ArrayList<Integer> taglist = new ArrayList<>();
            taglist.add(moov);
            ArrayList<Integer> taglist2 = new ArrayList<Integer>();
            taglist2.add(trak);
            taglist2.add(uuid);

            while (true) {
                tmpInt.clear();
                if (channel.read(tmpInt) < 0) {
                    break;
                }
                long boxSize = unsignedInt(tmpIntBuf.get(0));
                int curTagId = tmpIntBuf.get(1);
                if (boxSize > remain) {
                    break;
                }
                long tmpPosition;
                // Until moov is entered, top-level boxes are skipped; after that taglist2 takes
                // over, first entering trak, then looking for uuid.
                if (taglist.size() > 0) {
                    if (curTagId == taglist.get(0)) {
                        taglist.remove(0);
                        continue;
                    }
                    remain -= boxSize;
                    tmpPosition = channel.position();
                } else {
                    if (curTagId == taglist2.get(0)) {
                        if (taglist2.get(0) == uuid) {
                            return true;
                        }
                        taglist2.remove(0);
                        continue;
                    }
                    remain -= boxSize;
                    tmpPosition = channel.position();
                }
                if (boxSize == 0) {
                    break; // the box runs to the end of the file
                }
                channel.position(tmpPosition + (boxSize - 8));
            }
        } catch (Exception e) {
            DebugLog.logErrorThrowable(TAG, "checkYoutubeTag", e);
        }
        return false;
    }

    /**
     * Finds the first trak whose minf holds vmhd, recording moov's offset, that trak's offset and
     * the trak's end, and hands them to the copying writer above to insert the 454-byte uuid box
     * at the trak's end. Returns true without writing when the last 454 bytes of that trak already
     * form such a box, and false when no video trak is found or the offsets are inconsistent.
     */
    public static boolean addYoutubeTag(String peripheralJpgFilePath) {
        final int moov = 'm' * 65536 * 256 + 'o' * 65536 + 'o' * 256 + 'v';
        final int trak = 't' * 65536 * 256 + 'r' * 65536 + 'a' * 256 + 'k';
        final int vmhd = 'v' * 65536 * 256 + 'm' * 65536 + 'h' * 256 + 'd';
        final int uuid = 'u' * 65536 * 256 + 'u' * 65536 + 'i' * 256 + 'd';

        // errFlg starts true and is cleared only at end of file or on reaching vmhd, so every
        // other exit from the walk returns false.
        boolean errFlg = true;
        long remain = 0;
        FileChannel channel;
        boolean flg;
        try {
            File file = new File(peripheralJpgFilePath);
            remain = file.length();
            channel = new FileInputStream(file).getChannel();
            flg = false;
        } catch (IOException e) {
            channel = null;
            flg = true;
        }
        if (flg) {
            return false;
        }
        if (channel == null) {
            return false;
        }
        ByteBuffer tmpInt = ByteBuffer.allocate(8);
        tmpInt.order(ByteOrder.BIG_ENDIAN);
        ArrayList<Integer> taglist = thirdTagList();
        IntBuffer tmpIntBuf = tmpInt.asIntBuffer();

        boolean resetTaglist = false;
        long trakRemain = 0;
        long moovOffset = 0;
        long trakOffset = 0;
        long tagOffset;

        while (true) {
            // vmhdが無いtrakを抜けた後は、次のtrakから探し直す
            if (resetTaglist) {
                taglist = thirdTagList();
                taglist.remove(0);
                resetTaglist = false;
            }
            tmpInt.clear();
            try {
                if (channel.read(tmpInt) < 0) {
                    errFlg = flg;
                    tagOffset = 0;
                    break;
                }
            } catch (IOException e) {
                flg = true;
            }
            long boxSize = unsignedInt(tmpIntBuf.get(0));
            if (boxSize > remain) {
                tagOffset = 0;
                break;
            }
            if (tmpIntBuf.get(1) == taglist.get(0)) {
                try {
                    // moovOffset and trakOffset are the file offsets of those box headers;
                    // trakOffset is overwritten for each trak entered, so it ends as the video
                    // trak's.
                    if (taglist.get(0) == moov) {
                        moovOffset = channel.position() - 8;
                    }
                    if (taglist.get(0) == trak) {
                        trakOffset = channel.position() - 8;
                    } else {
                        boxSize = trakRemain;
                    }
                } catch (IOException e) {
                    tagOffset = 0;
                    break;
                }
                if (taglist.get(0) == vmhd) {
                    // trak末尾の454バイトが既にYouTubeタグか確認する
                    long skipPos;
                    try {
                        // boxSize here is trakRemain, counted from the vmhd header's start, so the
                        // position plus trakRemain - 8 is the trak's end, where the new box would
                        // go.
                        long trakTail = boxSize > 0 ? boxSize - 8 : boxSize;
                        tagOffset = channel.position() + trakTail;
                        skipPos = tagOffset - YOUTUBE_TAGLEN;
                    } catch (IOException e) {
                        tagOffset = 0;
                        break;
                    }
                    try {
                        channel.position(skipPos);
                    } catch (IOException e) {
                        break;
                    }
                    tmpInt.clear();
                    boolean isEnd = false;
                    try {
                        isEnd = channel.read(tmpInt) < 0;
                    } catch (IOException e) {
                        flg = true;
                    }
                    // A box of size 454 and type uuid ending exactly at the trak end means the
                    // track already carries it.
                    if (!isEnd && unsignedInt(tmpIntBuf.get(0)) == YOUTUBE_TAGLEN && tmpIntBuf.get(1) == uuid) {
                        return true;
                    }
                    errFlg = flg;
                    break;
                }
                taglist.remove(0);
                remain -= 8;
                tagOffset = 0;
                if (boxSize > 0) {
                    boxSize -= 8;
                }
                trakRemain = boxSize;
                if (!taglist.isEmpty()) {
                    continue;
                }
                break;
            }
            if (boxSize == 0) {
                tagOffset = 0; // the box runs to the end of the file
                break;
            }
            remain -= boxSize;
            if (trakRemain > 0) {
                trakRemain -= boxSize;
            }
            try {
                channel.position(channel.position() + (boxSize - 8));
            } catch (IOException e) {
                tagOffset = 0;
                break;
            }
            // With only vmhd left the walk is inside minf; trakRemain reaching 0 there means this
            // trak held no vmhd, so the next trak is searched.
            if (trakRemain == 0 && taglist.size() == 1) {
                resetTaglist = true;
            }
        }

        if (errFlg) {
            try {
                channel.close();
            } catch (IOException e) {
            }
            return false;
        }
        try {
            channel.close();
        } catch (IOException e) {
            return false;
        }
        // The trak must start past moov's size field.
        if (trakOffset - moovOffset - 4 < 0) {
            return false;
        }
        if (tagOffset == 0) {
            return false;
        }
        return writeYoutubeFile(peripheralJpgFilePath, moovOffset, trakOffset, tagOffset);
    }

    /**
     * Copies the first trak's tkhd width and height into NCTG entries 0x22 and 0x23 and zeroes
     * byte 4 of entry 0x4B's value, in place. Returns true only when entry 0x4B is reached; writes
     * already made to 0x22 and 0x23 stay even when it is not.
     */
    public static boolean updateFrameSizeTag(String filePath) {
        final int moov = 'm' * 65536 * 256 + 'o' * 65536 + 'o' * 256 + 'v';
        final int udta = 'u' * 65536 * 256 + 'd' * 65536 + 't' * 256 + 'a';
        final int trak = 't' * 65536 * 256 + 'r' * 65536 + 'a' * 256 + 'k';
        final int tkhd = 't' * 65536 * 256 + 'k' * 65536 + 'h' * 256 + 'd';
        final int NCDT = 'N' * 65536 * 256 + 'C' * 65536 + 'D' * 256 + 'T';
        final int NCHD = 'N' * 65536 * 256 + 'C' * 65536 + 'H' * 256 + 'D';
        final int NCTG = 'N' * 65536 * 256 + 'C' * 65536 + 'T' * 256 + 'G';

        ByteBuffer tmpInt = ByteBuffer.allocate(8);
        tmpInt.order(ByteOrder.BIG_ENDIAN);
        IntBuffer tmpIntBuf = tmpInt.asIntBuffer();
        ArrayList<Integer> taglist = new ArrayList<>();
        taglist.add(moov);
        taglist.add(udta);
        taglist.add(NCDT);
        taglist.add(NCHD);

        long remain;
        FileChannel channel;
        int width;
        int height;
        boolean isEnable;
        try {
            File file = new File(filePath);
            remain = file.length();
            // The channel is opened read-write because entries are patched in place.
            channel = new RandomAccessFile(file, "rw").getChannel();
            width = 0;
            height = 0;
            isEnable = false;
        } catch (Exception e) {
            return false;
        }
        try {
            while (true) {
                tmpInt.clear();
                if (channel.read(tmpInt) < 0) {
                    break;
                }
                long boxSize = unsignedInt(tmpIntBuf.get(0));
                if (boxSize > remain) {
                    break;
                }
                if (tmpIntBuf.get(1) != taglist.get(0)) {
                    if (boxSize == 0) {
                        break; // the box runs to the end of the file
                    }
                    remain -= boxSize;
                    channel.position(channel.position() + boxSize - 8);
                    continue;
                }
                // On entering moov, its children are scanned for the first trak and that trak's
                // tkhd, then the channel returns to moov's first child so the outer walk can find
                // udta.
                if (taglist.get(0) == moov) {
                    taglist.remove(0);
                    long moovPosition = channel.position();
                    // 最初のtrakのtkhdから幅と高さを読み取る
                    while (true) {
                        tmpInt.clear();
                        if (channel.read(tmpInt) < 0) {
                            break;
                        }
                        long childSize = unsignedInt(tmpIntBuf.get(0));
                        if (childSize > remain) {
                            break;
                        }
                        if (tmpIntBuf.get(1) == trak) {
                            while (true) {
                                tmpInt.clear();
                                if (channel.read(tmpInt) < 0) {
                                    break;
                                }
                                long trakChildSize = unsignedInt(tmpIntBuf.get(0));
                                if (trakChildSize > remain) {
                                    break;
                                }
                                if (tmpIntBuf.get(1) != tkhd) {
                                    channel.position(channel.position() + trakChildSize - 8);
                                    continue;
                                }
                                tmpInt.clear();
                                // tkhd ends with 16.16 fixed-point width and height. Reading 8
                                // bytes from 10 bytes before the end puts each value's integer
                                // half in the low 16 bits of an int, which the (short) casts later
                                // keep: width 1920.0, stored 07 80 00 00, reads as xx xx 07 80 and
                                // casts to 1920.
                                channel.position(channel.position() + trakChildSize - 18);
                                channel.read(tmpInt);
                                width = tmpIntBuf.get(0);
                                height = tmpIntBuf.get(1);
                                break;
                            }
                            channel.position(moovPosition);
                            break;
                        }
                        channel.position(channel.position() + childSize - 8);
                    }
                    continue;
                }
                if (taglist.get(0) == NCHD) {
                    channel.position(channel.position() + boxSize - 8);
                    break;
                }
                taglist.remove(0);
            }
            tmpInt.clear();
            channel.read(tmpInt);
            long tagSize = unsignedInt(tmpIntBuf.get(0));
            isEnable = (tmpIntBuf.get(1) == NCTG);
            long remainTag = tagSize - 8;
            if (remainTag < 0) {
                return false;
            }
            while (isEnable) {
                tmpInt.clear();
                if (channel.read(tmpInt) >= 0) {
                    remainTag -= 8;
                    if (remainTag >= 0) {
                        tmpInt.flip();
                        tmpInt.getShort();
                        short tag = tmpInt.getShort();
                        short type = tmpInt.getShort();
                        short count = tmpInt.getShort();
                        // The width overwrites the first 2 bytes of the value and the scan
                        // continues right after them; remainTag is not reduced for these values.
                        if (tag == 0x22) {
                            ByteBuffer wbuffer = ByteBuffer.allocate(2);
                            wbuffer.putShort((short) width);
                            wbuffer.position(0);
                            channel.write(wbuffer);
                            continue;
                        }
                        if (tag == 0x23) {
                            ByteBuffer wbuffer = ByteBuffer.allocate(2);
                            wbuffer.putShort((short) height);
                            wbuffer.position(0);
                            channel.write(wbuffer);
                            continue;
                        }
                        // Entry 0x4B: byte 4 of its value is set to 0, the byte checkSpecialTag
                        // requires to be 1.
                        if (tag == 0x4B) {
                            channel.position(channel.position() + 4);
                            ByteBuffer wbuffer = ByteBuffer.allocate(1);
                            wbuffer.put((byte) 0x00);
                            wbuffer.position(0);
                            channel.write(wbuffer);
                            break;
                        }
                        int size = tagValueSize(type) * count;
                        if (size >= 0) {
                            long skipSize = size;
                            remainTag -= skipSize;
                            if (remainTag > 0) {
                                channel.position(channel.position() + skipSize);
                                continue;
                            }
                        }
                    }
                }
                isEnable = false;
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!isEnable) {
            return false;
        }
        try {
            channel.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Loads the tracks with mp4parser's MovieCreator and takes the first whose handler is vide;
     * true when it has at least two sync samples, false when no such track exists or parsing
     * throws IOException or IllegalArgumentException.
     */
    public static boolean checkVideoTrack(String filePath) {
        com.googlecode.mp4parser.authoring.Track videoTrack = null;
        try {
            Iterator<com.googlecode.mp4parser.authoring.Track> iterator = com.googlecode.mp4parser.authoring.container.mp4.MovieCreator.build(
                    new com.googlecode.mp4parser.FileDataSourceImpl(filePath)).getTracks().iterator();
            while (iterator.hasNext()) {
                com.googlecode.mp4parser.authoring.Track track = iterator.next();
                if (track.getHandler().equals("vide")) {
                    videoTrack = track;
                    break;
                }
            }
            if (videoTrack == null) {
                return false;
            }
        } catch (IllegalArgumentException | IOException e) {
            return false;
        }
        return videoTrack.getSyncSamples().length >= 2;
    }

    /**
     * Reads ASCII entry 3 (prefix 0, type 2) of NCTG, dropping NUL bytes, and returns true when
     * the text contains either substring tested at the end but equals none of the five exact
     * strings listed. An unreadable file, a missing entry or an empty value gives false.
     */
    private static boolean isKeyMission360(String filePath) {
        final int moov = 'm' * 65536 * 256 + 'o' * 65536 + 'o' * 256 + 'v';
        final int udta = 'u' * 65536 * 256 + 'd' * 65536 + 't' * 256 + 'a';
        final int NCDT = 'N' * 65536 * 256 + 'C' * 65536 + 'D' * 256 + 'T';
        final int NCHD = 'N' * 65536 * 256 + 'C' * 65536 + 'H' * 256 + 'D';
        final int NCTG = 'N' * 65536 * 256 + 'C' * 65536 + 'T' * 256 + 'G';

        ByteBuffer tmpInt = ByteBuffer.allocate(8);
        tmpInt.order(ByteOrder.BIG_ENDIAN);
        IntBuffer tmpIntBuf = tmpInt.asIntBuffer();
        ArrayList<Integer> taglist = new ArrayList<>();
        taglist.add(moov);
        taglist.add(udta);
        taglist.add(NCDT);
        taglist.add(NCHD);

        long remain;
        FileInputStream inputStream;
        FileChannel channel;
        try {
            File file = new File(filePath);
            remain = file.length();
            inputStream = new FileInputStream(file);
            channel = inputStream.getChannel();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        StringBuffer stringBuffer = new StringBuffer(48);

        try {
            while (true) {
                tmpInt.clear();
                if (channel.read(tmpInt) < 0) {
                    break;
                }
                long boxSize = unsignedInt(tmpIntBuf.get(0));
                if (boxSize > remain) {
                    break;
                }
                if (tmpIntBuf.get(1) != taglist.get(0)) {
                    if (boxSize == 0) {
                        break; // the box runs to the end of the file
                    }
                    remain -= boxSize;
                    channel.position(channel.position() + (boxSize - 8));
                    continue;
                }
                if (taglist.get(0) == NCHD) {
                    channel.position(channel.position() + (boxSize - 8));
                    break;
                }
                taglist.remove(0);
            }
            tmpInt.clear();
            channel.read(tmpInt);
            int tagDataSize = tmpIntBuf.get(0);
            boolean isEnable = tmpIntBuf.get(1) == NCTG;
            tagDataSize -= 8;
            if (tagDataSize < 0) {
                return false;
            }
            // NCTG内のASCIIタグ(機種名)を読み取る
            while (isEnable) {
                tmpInt.clear();
                if (channel.read(tmpInt) < 0) {
                    break;
                }
                tagDataSize -= 8;
                if (tagDataSize < 0) {
                    break;
                }
                tmpInt.flip();
                short prefix = tmpInt.getShort();
                short tag = tmpInt.getShort();
                short type = tmpInt.getShort();
                short count = tmpInt.getShort();
                if (tag == 3 && prefix == 0 && type == 2) {
                    // count bytes are read as chars through an InputStreamReader on inputStream,
                    // which shares the channel's position and so starts at the entry's value.
                    if (count * 2 <= tagDataSize) {
                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.US_ASCII);
                        for (int i = 0; i < count; i++) {
                            char valueChar = (char) inputStreamReader.read();
                            if (valueChar != '\0') {
                                stringBuffer.append(valueChar);
                            }
                        }
                    }
                    break;
                }
                int size = tagValueSize(type) * count;
                if (size < 0) {
                    break;
                }
                tagDataSize -= size;
                if (tagDataSize <= 0) {
                    break;
                }
                channel.position(channel.position() + size);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (stringBuffer.length() == 0) {
            return false;
        }
        String stringTmp = new String(stringBuffer);
        // These exact values return false even though they contain the substring tested after the
        // loop.
        String[] keyMissionStr = {"KeyMission 360 KeyMission 360 V1.0",
                "KeyMission 360 KeyMission 360 V1.1",
                "KeyMission 360 KeyMission 360 V1.2",
                "KeyMission 360 KeyMission 360 V1.3",
                "KeyMission 360 KeyMission 360 V1.4"};
        for (int i = 0; i < keyMissionStr.length; i++) {
            if (stringTmp.equals(keyMissionStr[i])) {
                return false;
            }
        }
        return stringTmp.indexOf("KeyMission 360") != -1 || stringTmp.indexOf("KeyMission 170") != -1;
    }

    /**
     * Returns the sample count in the stsz box of the first video trak, or -1 when the file cannot
     * be opened or parsed; the walk mirrors readSyncSamples but ends at stsz.
     */
    public static int findGimbalIndex(String filePath) {
        final int trak = 't' * 65536 * 256 + 'r' * 65536 + 'a' * 256 + 'k';
        final int minf = 'm' * 65536 * 256 + 'i' * 65536 + 'n' * 256 + 'f';
        final int hdlr = 'h' * 65536 * 256 + 'd' * 65536 + 'l' * 256 + 'r';
        final int vide = 'v' * 65536 * 256 + 'i' * 65536 + 'd' * 256 + 'e';

        long remain = 0;
        FileChannel channel;
        boolean errFlg;
        try {
            File file = new File(filePath);
            remain = file.length();
            channel = new FileInputStream(file).getChannel();
            errFlg = false;
        } catch (IOException e) {
            DebugLog.logDebugThrowable(TAG, "gimbalIndex:", e);
            channel = null;
            errFlg = true;
        }
        if (errFlg) {
            return -1;
        }
        if (channel == null) {
            return -1;
        }

        ByteBuffer tmpInt = ByteBuffer.allocate(8);
        tmpInt.order(ByteOrder.BIG_ENDIAN);
        ArrayList<Integer> taglist = defaultTagList();
        IntBuffer tmpIntBuf = tmpInt.asIntBuffer();
        long trakRemain = 0;
        boolean resetTaglist = false;

        while (true) {
            // 映像以外のtrakをスキップした後は、次のtrakから探し直す
            if (resetTaglist) {
                taglist = defaultTagList();
                taglist.remove(0);
                resetTaglist = false;
            }
            tmpInt.clear();
            try {
                if (channel.read(tmpInt) < 0) {
                    break;
                }
            } catch (IOException e) {
                DebugLog.logDebugThrowable(TAG, "gimbalIndex:", e);
                errFlg = true;
            }
            long boxSize = unsignedInt(tmpIntBuf.get(0));
            int curTagId = tmpIntBuf.get(1);
            if (boxSize > remain) {
                break;
            }
            // Entered boxes below trak take trakRemain as their size, keeping trakRemain counted
            // to the trak's end.
            if (curTagId == taglist.get(0)) {
                if (taglist.get(0) != trak) {
                    boxSize = trakRemain;
                }
                taglist.remove(0);
                remain -= 8;
                if (boxSize > 0) {
                    boxSize -= 8;
                }
                trakRemain = boxSize;
                if (!taglist.isEmpty()) {
                    continue;
                }
                break;
            }
            if (boxSize == 0) {
                errFlg = true; // the box runs to the end of the file
                break;
            }
            int skipHeader = 0;
            // For hdlr under mdia, the handler type is the first int of the second 8-byte read; a
            // non-video trak is skipped from here to its end, 24 bytes already being past the hdlr
            // start.
            if (taglist.get(0) == minf && curTagId == hdlr) {
                try {
                    tmpInt.clear();
                    if (channel.read(tmpInt) < 0) {
                        channel.close();
                        return -1;
                    }
                    tmpInt.clear();
                    if (channel.read(tmpInt) < 0) {
                        channel.close();
                        return -1;
                    }
                } catch (IOException e) {
                    errFlg = true;
                    break;
                }
                if (tmpIntBuf.get(0) != vide) {
                    try {
                        channel.position(channel.position() + trakRemain - 24);
                    } catch (IOException e) {
                    }
                    resetTaglist = true;
                    continue;
                }
                // Video trak: the 16 payload bytes already read come off the seek to the end of
                // hdlr.
                skipHeader = 16;
            }
            remain -= boxSize;
            if (trakRemain > 0) {
                trakRemain -= boxSize;
            }
            try {
                channel.position(channel.position() + boxSize - skipHeader - 8);
            } catch (IOException e) {
                errFlg = true;
                break;
            }
        }
        if (errFlg) {
            try {
                channel.close();
            } catch (IOException e) {
                DebugLog.logDebugThrowable(TAG, "gimbalIndex:", e);
            }
            return -1;
        }
        // After the stsz header come version and flags plus the default sample size, then the
        // 32-bit sample count, which is get(0) after the second read.
        try {
            tmpInt.clear();
            if (channel.read(tmpInt) < 0) {
                channel.close();
                return -1;
            }
            tmpInt.clear();
            if (channel.read(tmpInt) < 0) {
                channel.close();
                return -1;
            }
        } catch (IOException e) {
            DebugLog.logDebugThrowable(TAG, "gimbalIndex:", e);
            errFlg = true;
        }
        if (errFlg) {
            try {
                channel.close();
            } catch (IOException e) {
                DebugLog.logDebugThrowable(TAG, "gimbalIndex:", e);
            }
            return -1;
        }
        return tmpIntBuf.get(0);
    }
}
