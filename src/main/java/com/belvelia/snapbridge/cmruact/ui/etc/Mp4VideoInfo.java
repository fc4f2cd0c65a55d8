/*
 * Reads timing and frame-size values from a tag list that an MP4 file carries under its moov >
 * udta > NCDT > NCTG atoms, then uses them to convert between times and frame numbers.
 * readTimescales and readDimensions each open the file and descend that atom path one 8-byte
 * header at a time. Each then walks 8-byte tag-entry headers, skipping each entry's data by
 * sizeOf(type) times count until the wanted tag index turns up, and reads its value. Results go
 * into the package-private fields: two timescale/duration pairs with their two-decimal ratios,
 * width, height and highResolution. The other public methods only read those fields, so
 * readTimescales must run before them and readDimensions before secondsToFrames. On a fresh
 * instance isVariableRate gives false, getFrameDivisor and timeToSample give 1, sampleToTime gives
 * 0 and secondsToFrames gives 1.
 */
package com.belvelia.snapbridge.cmruact.ui.etc;

import com.belvelia.snapbridge.cmruact.utils.MediaFileUtil;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

/**
 * Mp4 file information class
 */
public final class Mp4VideoInfo {

    /** Class name */
    public final String simpleName = getClass().getSimpleName();

    /** Alternate Timescale */
    int altTimescale = 0;
    /** Alternate Duration */
    int altDuration = 0;
    /** Primary Timescale */
    int timescale = 0;
    /** Primary Duration */
    int duration = 0;
    /** Primary Timescale / Primary Duration */
    double primaryRatio;
    /** Alternate Timescale / Alternate Duration */
    double secondaryRatio;

    /** Stream width */
    short width = 0;
    /** Stream height */
    short height = 0;

    /** Flag 4K video file */
    boolean highResolution = false;

    /**
     * Reads the primary and alternate timescale / duration pairs from the tag atom of the file.
     *
     * @param fullPathFilename full filename
     */
    public final void readTimescales(String fullPathFilename) {
        // BOX_beforelength starts as the file size and is lowered by each skipped atom and each
        // skipped tag entry. An atom claiming more than what is left ends the descent, and the tag
        // scans stop once the value drops to zero or below.
        long BOX_beforelength = 0;
        int offset = 0;
        // Eight bytes fit exactly one atom header (4-byte length, 4-byte name), one tag-entry
        // header (version/flags, index, type, count, 2 bytes each) or one timescale/duration pair,
        // so this one buffer is reused for all three.
        ByteBuffer allbuf = ByteBuffer.allocate(8);
        allbuf.order(ByteOrder.BIG_ENDIAN);
        FileChannel channel = null; // mp4 file channel
        // Once error is set, later reads still run but their results are not stored, so timescale,
        // duration and the alternate pair keep their earlier values, which are 0 on a fresh
        // instance.
        boolean error = false;

        File file;
        try {
            file = new File(fullPathFilename);
            BOX_beforelength = file.length();
            // If opening fails, channel stays null; the first read in the descent then throws, the
            // catch below absorbs it and found stays false.
            channel = new FileInputStream(file).getChannel();
        } catch (IOException e) {
            error = true;
        }
        // The int view covers the same 8 bytes, so with offset fixed at 0, bb.get(offset) is the
        // atom length and bb.get(offset + 1) is its name. A view takes the buffer's byte order
        // when it is created, which is why order(BIG_ENDIAN) must be set before this line.
        IntBuffer bb = allbuf.asIntBuffer();
        // ary works as a queue of atom names still to enter, and only its head is compared.
        // Sibling atoms before the wanted one are skipped, and the names must occur in this
        // nesting order.
        ArrayList<Integer> ary = new ArrayList<>();

        // atom path to descend: moov > udta > NCDT > NCTG
        ary.add(1836019574); // moov
        ary.add(1969517665); // udta
        ary.add(1313031252); // NCDT
        ary.add(1313035335); // NCTG

        // descend to the NCTG atom
        boolean found = false;
        try {
            while (true) {
                allbuf.clear(); // reset
                int r = channel.read(allbuf);
                if (r < 0) {
                    break;
                }                                   // EOF
                long atomLength = MediaFileUtil.unsignedInt(bb.get(offset));
                if (atomLength > BOX_beforelength) {
                    break; // badrequest
                }
                int ti = bb.get(offset + 1);// tag index
                if (ti == ary.get(0)) { // atom name matches the next expected one
                    // Reaching the last name stops the descent with the channel just past the NCTG
                    // header, at its first tag entry. Earlier names are dropped without seeking,
                    // so the next read is the first child header inside the matched atom.
                    if (ary.get(0) == 1313035335) { // NCTG reached
                        found = true;
                        break;
                    } else {
                        ary.remove(0); // descend into this atom
                    }
                } else {
                    // With a zero length the skip below would move back 8 bytes and reread the
                    // same header forever, so the descent stops instead.
                    if (atomLength == 0) {
                        break; // atom runs to the end of the file
                    }
                    BOX_beforelength -= atomLength;
                    // The 8 header bytes are already consumed, hence the -8. A header read at
                    // position 100 for a 40-byte atom leaves the channel at 108, and 108 + 40 - 8
                    // = 140 is the next sibling's header.
                    channel.position((channel.position() + atomLength) - 8);
                }
            }
        } catch (Exception e) {
            // treated as not found
        }
        if (!found) {
            error = true;
        }

        // find the primary timescale tag (22)
        while (true) {
            allbuf.clear();

            try {
                if (channel == null || channel.read(allbuf) < 0) {
                    break;
                }                          // EOF
            } catch (IOException e) {
                error = true;
            }

            // flip sets position 0 and the limit to the bytes just read, so the relative getShort
            // calls start at the entry's first byte.
            allbuf.flip();
            allbuf.getShort(); // 2B Version/FLAGS
            int TagIdnex = allbuf.getShort(); // 2B Index
            short dataType = allbuf.getShort(); // 2B Type
            int atomdataCount = allbuf.getShort(); // 2B Count

            // Breaking here leaves the channel at the start of tag 22's data, which the read below
            // takes as two ints.
            if (TagIdnex == 22) {
                break;
            }

            try {
                // Entry data takes sizeOf(type) times count bytes. Type 3 with count 4 skips 8
                // bytes and lowers BOX_beforelength by 8 + 8 = 16; a type that sizeOf does not
                // know counts as 0 bytes, so only its header is passed.
                channel.position(channel.position() + (sizeOf(dataType) * atomdataCount));
            } // channel seek
            catch (IOException e) {
                break;
            }

            BOX_beforelength -= ((sizeOf(dataType) * atomdataCount) + 8);
            if (BOX_beforelength <= 0) {
                break;
            }
        }

        // --------------------------------------
        // Calculate the Primary Timescale
        // --------------------------------------

        allbuf.clear();

        try {
            // getInt(0) and getInt(4) are absolute reads, so no flip is needed; the first
            // big-endian int is the timescale and the second the duration.
            channel.read(allbuf);
        } catch (Exception e) {
            error = true;
        }

        if (!error) {
            timescale = allbuf.getInt(0);
        }  // 4B

        if (!error) {
            duration = allbuf.getInt(4);
        }  // 4B

        // A zero duration makes ratio return 0, which timeToSample, sampleToTime and
        // secondsToFrames treat as no usable rate.
        primaryRatio = ratio(timescale, duration);

        // --------------------------------------
        // find the alternate timescale tag (23)
        // --------------------------------------

        while (true) {
            // This scan resumes right after tag 22's 8 data bytes and keeps the same
            // remaining-length budget, so tag 23 is found only if it follows tag 22 in the list.
            allbuf.clear();

            try {
                if (channel == null || channel.read(allbuf) < 0) {
                    break;
                }                          // EOF
            } catch (IOException e) {
                error = true;
            }

            allbuf.flip();
            allbuf.getShort(); // 2B Version/FLAGS
            int TagIdnex = allbuf.getShort(); // 2B
            short dataType = allbuf.getShort(); // 2B
            int atomdataCount = allbuf.getShort(); // 2B

            if (TagIdnex == 23) {
                break;
            }

            try {
                channel.position(channel.position() + (sizeOf(dataType) * atomdataCount));
            } // channel seek
            catch (IOException e) {
                break;
            }

            BOX_beforelength -= ((sizeOf(dataType) * atomdataCount) + 8);
            if (BOX_beforelength <= 0) {
                break;
            }
        }// parse loop end

        // --------------------------------------
        // Calculate the Alternate Timescale
        // --------------------------------------

        allbuf.clear();

        try {
            channel.read(allbuf);
        } catch (Exception e) {
            error = true;
        }

        if (!error) {
            altTimescale = allbuf.getInt(0);
        }  // 4B

        if (!error) {
            altDuration = allbuf.getInt(4);
        }  // 4B

        closeChannel(channel);

        // Both ratios go through the same two-decimal truncation, so isVariableRate and
        // getFrameDivisor compare values of equal precision.
        secondaryRatio = ratio(altTimescale, altDuration);
    }// end of readTimescales method

    /**
     * @return true if the alternate ratio is higher than the primary one
     */
    public final boolean isVariableRate() {
        // Both ratios are 0 until readTimescales has run, so this gives false before then; equal
        // ratios also give false.
        return secondaryRatio > primaryRatio;
    }

    /**
     * @return the factor between the alternate and the primary frame rate, 1 if there is none
     */
    public final int getFrameDivisor() {
        // With timescale 30000, duration 1001, altTimescale 120000 and altDuration 1001, the
        // durations match, so the result is 120000 / 30000 = 4. When neither part matches, the
        // cross product is built in long so it cannot overflow int, and every branch truncates
        // toward zero.
        if (secondaryRatio > primaryRatio) {
            if (altDuration == duration) {
                return (altTimescale / timescale);
            }
            if (altTimescale == timescale) {
                return (duration / altDuration);
            }
            return (int) (((long) altTimescale * duration) / ((long) altDuration * timescale));
        } else {
            return 1;
        }
    }

    /**
     * Converts a time in milliseconds to a 1-based frame number.
     */
    public final int timeToSample(long presentationTimeUS) {
        // The exact path computes (timescale / 1000 × t) / duration in long arithmetic and avoids
        // the rounding of primaryRatio; remainder is only a flag for whether that path ran. With
        // timescale 30000, duration 1001 and t = 1000, it gives 30 × 1000 / 1001 = 29, returned as
        // frame 30.
        int result = 0;
        int value;
        if (primaryRatio != 0.0f) {
            long remainder = 0;
            if (timescale != 0 && duration != 0) {
                long divided = timescale / 1000;
                // The check holds only for whole multiples of 1000, such as 30000 or 90000; other
                // timescales fall back to primaryRatio.
                if (divided * 1000 == timescale) {
                    result = (int) ((divided * presentationTimeUS) / duration);
                    remainder = 1;
                } else {
                    new StringBuilder("denominator is out of thought ").append(timescale);
                }
            }

            if (remainder == 0) {
                // The fallback truncates t × primaryRatio / 1000 and so inherits the ratio's
                // two-decimal truncation; t = 1000 at 29.97 gives 29.
                result = (int) (presentationTimeUS * primaryRatio / 1000);
            }
        }
        value = result;

        // Frame numbers are 1-based, so time 0, or a file without a primary ratio, gives frame 1.
        return value + 1;
    }

    /**
     * Converts a 1-based frame number to a time in milliseconds.
     */
    public final int sampleToTime(int acutalTS) {
        // Inverse of timeToSample: frame n maps to (n − 1) × duration / (timescale / 1000), with
        // the product in long. With timescale 30000 and duration 1001, frame 31 gives 30 × 1001 /
        // 30 = 1001, and timeToSample(1001) returns 31 again; frame 1 gives 0.
        int result = 0;
        int vFrameCount = acutalTS - 1;
        int value;
        if (primaryRatio != 0.0f) {
            boolean remainder = false;
            if (timescale != 0 && duration != 0) {
                long divided = timescale / 1000;
                if (divided * 1000 == timescale) {
                    result = (int) (((long) vFrameCount * duration) / divided);
                    remainder = true;
                } else {
                    new StringBuilder("denominator is out of thought ").append(timescale);
                }
            }

            if (!remainder) {
                // The fallback is (n − 1) × 1000 / primaryRatio, truncated by the cast; frame 31
                // at 29.97 gives 30000 / 29.97 ≈ 1001.0, so 1001.
                result = (int) (vFrameCount * 1000.0 / primaryRatio);
            }
        }
        value = result;
        return value;
    }

    /** Return the frame rate ratio */
    private static double ratio(int n, int d) {
        // Rounding mode 1 is BigDecimal.ROUND_DOWN, so the quotient is truncated to two decimals:
        // 30000/1001 gives 29.97 and 24000/1001 gives 23.97. doubleValue then yields the same
        // double as those literals, so the == checks in secondsToFrames match. A zero denominator
        // throws ArithmeticException, which leaves b3 at 0.
        BigDecimal b0 = new BigDecimal(n);
        BigDecimal b1 = new BigDecimal(d);
        BigDecimal b3 = BigDecimal.valueOf(0);
        try {
            b3 = b0.divide(b1, 2, 1);
        } catch (Exception e) {
            // ratio stays 0
        }
        return b3.doubleValue(); // Prevents division by 0 abnormal end
    }

    /**
     * @param dataType data type of a tag entry
     * @return size in bytes of one value of that type
     */
    private static int sizeOf(short dataType) {
        // Returns the bytes one value of a tag-entry type occupies, so the scans can skip count
        // values at once; type 10 takes 8 bytes per value, so 3 values skip 24 bytes. Codes not
        // listed give 0.
        switch (dataType) {
            case 7:
            case 1:
            case 2: // 1 byte
                return 1;
            case 8:
            case 3: // 2 bytes
                return 2;
            case 9:
            case 4: // 4 bytes
                return 4;
            case 5:
            case 10: // 4 bytes x 2
                return 8;
            case 0xE0:
                return 16;
            default:
                break;
        }
        return 0; // unknown type
    }

    /** Closes the channel and its stream, ignoring failures */
    private static void closeChannel(FileChannel channel) {
        // Null is accepted so callers can pass a channel that never opened. Close failures are
        // ignored because every value has already been read by then.
        if (channel == null) {
            return;
        }
        try {
            channel.close();
        } catch (IOException e) {
            // nothing to do
        }
    }

    /** Read the width and height tags and decide whether the file is a 4K video */
    public final void readDimensions(String fullPathFilename) {
        // ------------------------------------------------------------------------------------------------
        // anything greater than 1080 is a 4K file otherwise it is 1080p
        long BOX_beforelength = 0; // unread file length
        // Uses the same descent as readTimescales, then looks for tag 34 and then tag 35, reading
        // each as one big-endian 2-byte value into width and height. highResolution is decided
        // from those values last.
        int offset = 0;
        ByteBuffer allbuf = ByteBuffer.allocate(8);
        allbuf.order(ByteOrder.BIG_ENDIAN); // byte to int conversion work.
        FileChannel channel = null;
        boolean error = false;
        File file;
        try {
            file = new File(fullPathFilename);
            BOX_beforelength = file.length();
            channel = new FileInputStream(file).getChannel();
        } catch (IOException e) {
            error = true;
        }

        // The int view and atom-name queue work as in readTimescales, and the descent below leaves
        // the channel at the first tag entry under NCTG.
        IntBuffer bb = allbuf.asIntBuffer();
        ArrayList<Integer> ary = new ArrayList<>();
        ary.add(1836019574); // moov
        ary.add(1969517665); // udta
        ary.add(1313031252); // NCDT
        ary.add(1313035335); // NCTG

        boolean found = false;
        try {
            while (true) {
                allbuf.clear();
                int r = channel.read(allbuf);
                if (r < 0) {
                    break;
                }
                long atomLength = MediaFileUtil.unsignedInt(bb.get(offset));
                if (atomLength > BOX_beforelength) {
                    break;
                }
                int ti = bb.get(offset + 1);
                if (ti == ary.get(0)) {
                    if (ary.get(0) == 1313035335) {
                        found = true;
                        break;
                    } else {
                        ary.remove(0);
                    }
                } else {
                    if (atomLength == 0) {
                        break; // atom runs to the end of the file
                    }
                    BOX_beforelength -= atomLength;
                    channel.position((channel.position() + atomLength) - 8);
                }
            }
        } catch (Exception localException) {
            // treated as not found
        }
        if (!found) {
            error = true;
        }

        while (true) {
            allbuf.clear();
            try {
                if (channel == null || channel.read(allbuf) < 0) {
                    break;
                }
            } catch (IOException e) {
                error = true;
            }
            allbuf.flip();
            allbuf.getShort();
            int atomIndex = allbuf.getShort(); // 2B Index
            short atomType = allbuf.getShort(); // 2B Type
            int atomCount = allbuf.getShort(); // 2B Count

            // Breaking leaves the channel at the start of the width tag's data; all other entries
            // are skipped exactly as in readTimescales.
            if (atomIndex == 34) { // width tag (0x22=34)
                break;
            }

            try {
                channel.position(channel.position() + (sizeOf(atomType) * atomCount));
            } catch (IOException e) {
                break;
            }
            BOX_beforelength -= ((sizeOf(atomType) * atomCount) + 8);
            if (BOX_beforelength <= 0) {
                break;
            }
        }

        // A 2-byte buffer reads exactly one short, and the height scan below resumes from where
        // this read stops.
        ByteBuffer valueBuf = ByteBuffer.allocate(2);
        try {
            channel.read(valueBuf);
        } catch (Exception localException1) {
            error = true;
        }
        // flip sets position 0 before getShort. The value is signed, so stored sizes above 32767
        // come back negative.
        valueBuf.flip();
        if (!error) {
            width = valueBuf.getShort();
        }

        while (true) {
            allbuf.clear();
            try {
                if (channel == null || channel.read(allbuf) < 0) {
                    break;
                }
            } catch (IOException e) {
                error = true;
            }
            allbuf.flip();
            allbuf.getShort(); // 2B Version/FLAGS
            int TagIdnex = allbuf.getShort(); // 2B index
            short dataType = allbuf.getShort(); // 2B type
            int atomdataCount = allbuf.getShort(); // 2B count

            // Height is searched only after width has been read, so tag 35 must follow tag 34 in
            // the list.
            if (TagIdnex == 35) { // height tag (0x23=35)
                break;
            }

            try {
                channel.position(channel.position() + (sizeOf(dataType) * atomdataCount));
            } // channel seek
            catch (IOException e) {
                break;
            }

            BOX_beforelength -= ((sizeOf(dataType) * atomdataCount) + 8);

            if (BOX_beforelength <= 0) {
                break;
            }
        }

        // -----------------------------------------------------------------------------
        // Read the height
        // -----------------------------------------------------------------------------

        valueBuf.clear();

        try {
            channel.read(valueBuf);
        } catch (Exception e) {
            error = true;
        }

        // The same 2-byte buffer is cleared, refilled and flipped, so getShort reads the height
        // from position 0.
        valueBuf.flip();

        if (!error) {
            height = valueBuf.getShort();
        }

        closeChannel(channel);

        // -----------------------------------------------------------------------------
        // Check for 4K
        // -----------------------------------------------------------------------------
        if (true == MediaFileUtil.checkSpecialTag(fullPathFilename)) {
            // When MediaFileUtil.checkSpecialTag is true, height alone decides; otherwise width
            // must also exceed 2160. 3840×2160 gives true either way, 1920×1080 gives false, and
            // 1920×1440 gives true only on the first path.
            highResolution = height > 1080;
        } else {
            highResolution = height > 1080 && width > 2160;
        }
    }// end of readDimensions method()

    /** Convert from sec to frame */
    public final int secondsToFrames(double secondsTime_d) {
        // Each branch matches one exact two-decimal ratio from ratio(), and the ratios are
        // distinct, so at most one assignment runs. Input seconds are rounded half up to 8
        // decimals, and the frame count is rounded half up to a whole number; a ratio with no
        // branch leaves result 0.
        int result = 0;
        final int _WIDTH = 8;
        // nframemsBig and _4nframemsBig both hold 4 and _8nframemsBig holds 8, all at scale 8.
        // They serve as the 1/4 step for 59.94 and as extra divisors for 100p and faster.
        BigDecimal nframemsBig = BigDecimal.valueOf(4).setScale(_WIDTH);
        BigDecimal _4nframemsBig = BigDecimal.valueOf(4).setScale(_WIDTH);
        BigDecimal _8nframemsBig = BigDecimal.valueOf(8).setScale(_WIDTH);
        // The high-resolution branch multiplies directly by 30, 25 or 24 frames per second; 1.5 s
        // at 29.97 gives 45, returned as 46. Other ratios, such as 59.94, fall through to frame 1.
        if (highResolution) {
            // 30p 29.97
            if (primaryRatio == 29.97) {
                result = BigDecimal.valueOf((long) 30).setScale(_WIDTH).multiply(
                        BigDecimal.valueOf(secondsTime_d).setScale(_WIDTH, BigDecimal.ROUND_HALF_UP)).setScale(0,
                        BigDecimal.ROUND_HALF_UP).intValue();
            }
            // 25p
            if (primaryRatio == 25.0) {
                result = BigDecimal.valueOf((long) 25).setScale(_WIDTH).multiply(
                        BigDecimal.valueOf(secondsTime_d).setScale(_WIDTH, BigDecimal.ROUND_HALF_UP)).setScale(0,
                        BigDecimal.ROUND_HALF_UP).intValue();
            }
            // 24p
            if (primaryRatio == 23.97) {
                result = BigDecimal.valueOf((long) 24).setScale(_WIDTH).multiply(
                        BigDecimal.valueOf(secondsTime_d).setScale(_WIDTH, BigDecimal.ROUND_HALF_UP)).setScale(0,
                        BigDecimal.ROUND_HALF_UP).intValue();
            }
        } else {
            // 30p 29.97
            if (primaryRatio == 29.97) {
                // 15 × (s / 0.5) gives 30 frames per second; 2.0 s gives 60, returned as 61.
                BigDecimal FPS30 = BigDecimal.valueOf(15).setScale(_WIDTH); // FPS
                BigDecimal temp30 = BigDecimal.valueOf(1).setScale(_WIDTH).divide(BigDecimal.valueOf(2).setScale(_WIDTH),
                        _WIDTH, BigDecimal.ROUND_HALF_UP);  //  1/2
                result = FPS30.multiply(BigDecimal.valueOf(secondsTime_d).setScale(_WIDTH, BigDecimal.ROUND_HALF_UP)
                        .divide(temp30, _WIDTH, BigDecimal.ROUND_HALF_UP)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            }
            // 60p 59.94
            if (primaryRatio == 59.94) {
                BigDecimal FPS30 = BigDecimal.valueOf(15).setScale(_WIDTH); // FPS
                // 1/4 = 0.25, so 15 × s / 0.25 gives 60 frames per second.
                BigDecimal temp30 = BigDecimal.valueOf(1).setScale(_WIDTH).divide(nframemsBig, _WIDTH,
                        BigDecimal.ROUND_HALF_UP); //1/4
                result = FPS30.multiply(BigDecimal.valueOf(secondsTime_d).setScale(_WIDTH, BigDecimal.ROUND_HALF_UP)
                        .divide(temp30, _WIDTH, BigDecimal.ROUND_HALF_UP)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            }

            // 25p
            if (primaryRatio == 25.0) {
                BigDecimal FPS30 = BigDecimal.valueOf(15).setScale(_WIDTH);
                // 15/25 = 0.6, so 15 × s / 0.6 gives 25 frames per second; the 50p branch below
                // uses 0.3 and gives 50.
                BigDecimal temp30 = BigDecimal.valueOf(15).setScale(_WIDTH).divide(BigDecimal.valueOf(25).setScale(_WIDTH),
                        _WIDTH, BigDecimal.ROUND_HALF_UP);
                result = FPS30.multiply(BigDecimal.valueOf(secondsTime_d).setScale(_WIDTH, BigDecimal.ROUND_HALF_UP)
                        .divide(temp30, _WIDTH, BigDecimal.ROUND_HALF_UP)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            }

            // 50p
            if (primaryRatio == 50.0) {
                BigDecimal FPS30 = BigDecimal.valueOf(15).setScale(_WIDTH);
                BigDecimal temp30 = BigDecimal.valueOf(15).setScale(_WIDTH).divide(BigDecimal.valueOf(50).setScale(_WIDTH),
                        _WIDTH, BigDecimal.ROUND_HALF_UP);
                result = FPS30.multiply(BigDecimal.valueOf(secondsTime_d).setScale(_WIDTH, BigDecimal.ROUND_HALF_UP)
                        .divide(temp30, _WIDTH, BigDecimal.ROUND_HALF_UP)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            }

            // 100p
            if (primaryRatio == 100.0) {
                BigDecimal FPS100 = BigDecimal.valueOf(15).setScale(_WIDTH);
                // 15/100 = 0.15, and the extra /4 brings 15 × s / 0.15 down to 25 per second. 1 s
                // gives 6.66666667 / 4 → 1.66666667 × 15 = 25.00000005, rounded to 25. Dividing by
                // 4 or 8 without a rounding mode is exact for any finite decimal, so it cannot
                // throw.
                BigDecimal temp100 = BigDecimal.valueOf(15).setScale(_WIDTH).divide(BigDecimal.valueOf(100).setScale(_WIDTH),
                        _WIDTH, BigDecimal.ROUND_HALF_UP);
                result = FPS100.multiply(BigDecimal.valueOf(secondsTime_d).setScale(_WIDTH, BigDecimal.ROUND_HALF_UP)
                        .divide(temp100, _WIDTH, BigDecimal.ROUND_HALF_UP).divide(_4nframemsBig)
                        .setScale(_WIDTH, BigDecimal.ROUND_HALF_UP)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            }
            // 120p
            if (primaryRatio == 119.88) {
                BigDecimal FPS120 = BigDecimal.valueOf(15).setScale(_WIDTH);
                // 15/120 = 0.125, so s / 0.125 / 4 = 2s, times 15 gives 30 frames per second.
                BigDecimal temp120 = BigDecimal.valueOf(15).setScale(_WIDTH).divide(BigDecimal.valueOf(120).setScale(_WIDTH),
                        _WIDTH, BigDecimal.ROUND_HALF_UP);
                result = FPS120.multiply(BigDecimal.valueOf(secondsTime_d).setScale(_WIDTH, BigDecimal.ROUND_HALF_UP)
                        .divide(temp120, _WIDTH, BigDecimal.ROUND_HALF_UP).divide(_4nframemsBig)
                        .setScale(_WIDTH, BigDecimal.ROUND_HALF_UP)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            }
            // 200p
            if (primaryRatio == 200.0) {
                BigDecimal FPS200 = BigDecimal.valueOf(15).setScale(_WIDTH);
                // 15/200 = 0.075 with an extra /8, so 15 × s / 0.075 / 8 gives 25 frames per
                // second.
                BigDecimal temp200 = BigDecimal.valueOf(15).setScale(_WIDTH).divide(BigDecimal.valueOf(200).setScale(_WIDTH),
                        _WIDTH, BigDecimal.ROUND_HALF_UP);
                result = FPS200.multiply(BigDecimal.valueOf(secondsTime_d).setScale(_WIDTH, BigDecimal.ROUND_HALF_UP)
                        .divide(temp200, _WIDTH, BigDecimal.ROUND_HALF_UP).divide(_8nframemsBig)
                        .setScale(_WIDTH, BigDecimal.ROUND_HALF_UP)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            }
            // 240p
            if (primaryRatio == 239.76) {
                BigDecimal FPS240 = BigDecimal.valueOf(15).setScale(_WIDTH);
                // 15/240 = 0.0625 with an extra /8, so 15 × s / 0.0625 / 8 gives 30 frames per
                // second.
                BigDecimal temp240 = BigDecimal.valueOf(15).setScale(_WIDTH).divide(BigDecimal.valueOf(240).setScale(_WIDTH),
                        _WIDTH, BigDecimal.ROUND_HALF_UP);
                result = FPS240.multiply(BigDecimal.valueOf(secondsTime_d).setScale(_WIDTH, BigDecimal.ROUND_HALF_UP)
                        .divide(temp240, _WIDTH, BigDecimal.ROUND_HALF_UP).divide(_8nframemsBig)
                        .setScale(_WIDTH, BigDecimal.ROUND_HALF_UP)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            }
            // 24p
            if (primaryRatio == 23.97) {
                BigDecimal _30FPSBig = BigDecimal.valueOf(15).setScale(_WIDTH);
                // 15/24 = 0.625, so 15 × s / 0.625 gives 24 frames per second.
                BigDecimal temp30 = BigDecimal.valueOf(15).setScale(_WIDTH).divide(BigDecimal.valueOf(24).setScale(_WIDTH),
                        _WIDTH, BigDecimal.ROUND_HALF_UP);
                result = _30FPSBig.multiply(BigDecimal.valueOf(secondsTime_d).setScale(_WIDTH, BigDecimal.ROUND_HALF_UP)
                        .divide(temp30, _WIDTH, BigDecimal.ROUND_HALF_UP)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            }
            // 15p
            if (primaryRatio == 14.98) {
                // Fifteen frames per second, the same direct product as the high-resolution
                // branches.
                result = BigDecimal.valueOf((long) 15).setScale(_WIDTH).multiply(
                        BigDecimal.valueOf(secondsTime_d).setScale(_WIDTH, BigDecimal.ROUND_HALF_UP)).setScale(0,
                        BigDecimal.ROUND_HALF_UP).intValue();
            }
        }
        // The + 1 makes the result a 1-based frame number, matching timeToSample, so 0 s gives
        // frame 1.
        return result + 1;
    }

} // end of Mp4VideoInfo class
