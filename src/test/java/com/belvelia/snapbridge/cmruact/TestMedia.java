/*
 * Builds media files for the tests. jpegWithExif writes a gray JPEG and then sets EXIF tags on it.
 * mp4WithTags writes a 60-frame mp4 through mp4parser's builder, replacing the brand box and the
 * user-data box with hand-built bytes. box and tag assemble raw big-endian boxes and NCTG entries,
 * VideoTrack supplies placeholder samples, and RawBox lets finished bytes take the place of a
 * generated box. clearAppFolder is meant to run at the start of a test.
 */
package com.belvelia.snapbridge.cmruact;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;

import com.belvelia.snapbridge.cmruact.ui.common.TransferSettings;
import com.coremedia.iso.BoxParser;
import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.FileTypeBox;
import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.sampleentry.VisualSampleEntry;
import com.googlecode.mp4parser.DataSource;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.SampleImpl;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Files the tests make: a photo with the camera's EXIF tags, and a short movie with its NCDT tags. */
public final class TestMedia {
    /**
     * Empties the app's folder, which is fixed for the whole run (TransferSettings), at a test's
     * start: every application of the run watches it, and deletes at a test's end were handled after
     * the test, by then between two tests, where the settings provider they read is created bound
     * to the ended test's application and serves the next test.
     */
    public static void clearAppFolder() {
        // listFiles returns null when the folder is missing, and the loop treats that as empty.
        // File.delete does not recurse, so a subfolder is removed only if it is already empty.
        final File[] saved = new File(TransferSettings.appDirectory).listFiles();
        for (File file : saved == null ? new File[0] : saved) {
            file.delete();
        }
    }

    public static final String MODEL = "TestCam 360";
    /**
     * EXIF date form, year:month:day hour:minute:second. It is used both as the JPEG's original
     * date and as the movie's 0x9003 tag.
     */
    public static final String DATE = "2017:05:06 07:08:09";

    private TestMedia() {
    }

    /** A gray JPEG with Model, lens values, date, copyright and pixel size; Artist is left out. */
    public static File jpegWithExif(File file, int width, int height, int orientation) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The tags can only be added after the JPEG file exists, because ExifInterface edits
            // an existing file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_MODEL, MODEL);
        // Rational string as ExifInterface takes it: 45/10 is a focal length of 4.5.
        exif.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, "45/10");
        exif.setAttribute(ExifInterface.TAG_F_NUMBER, "2.8");
        exif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, "0.004");
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, DATE);
        exif.setAttribute(ExifInterface.TAG_COPYRIGHT, "Belvelia");
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.setAttribute(ExifInterface.TAG_PIXEL_X_DIMENSION, String.valueOf(width));
        exif.setAttribute(ExifInterface.TAG_PIXEL_Y_DIMENSION, String.valueOf(height));
        // Until saveAttributes rewrites the file, the tags exist only in memory.
        exif.saveAttributes();
        return file;
    }

    /**
     * A movie of 60 video frames of 100 ms (a sync frame every 10), brand "mp42", and
     * moov/udta/NCDT{NCHD, NCTG} with the model, the date, the frame rate 30000/1001, the frame size
     * and the highlight frames (tag 0x1021).
     */
    public static File mp4WithTags(File file, int... highlights) throws IOException {
        // 128 bytes hold up to 32 four-byte frame numbers, matching the tag's count of 32. Unused
        // slots stay zero, and more than 32 highlights overflow the buffer.
        ByteBuffer frames = ByteBuffer.allocate(128);
        for (int highlight : highlights) {
            frames.putInt(highlight);
        }
        // The rational 30000/1001 (about 29.97) stored as two big-endian ints, 8 bytes in all, so
        // tags 22 and 23 each have a count of 2.
        byte[] rate = ByteBuffer.allocate(8).putInt(30000).putInt(1001).array();
        // Sizes nest from the inside out. The model entry is "TestCam" plus a NUL, 8 ASCII bytes
        // for count 8. The date is 19 characters plus a NUL for count 20. Tags 34 and 35 are
        // single 16-bit values, 64 and 32, which match the track's width and height.
        final byte[] udta = box("udta", box("NCDT", box("NCHD", "0100".getBytes(StandardCharsets.US_ASCII)),
                box("NCTG",
                        tag(0, 3, 2, 8, (MODEL.substring(0, 7) + "\0").getBytes(StandardCharsets.US_ASCII)),
                        tag(0x0110, 0x9003, 2, 20, (DATE + "\0").getBytes(StandardCharsets.US_ASCII)),
                        tag(0, 22, 4, 2, rate),
                        tag(0, 23, 4, 2, rate),
                        tag(0, 34, 3, 1, new byte[]{0, 64}),
                        tag(0, 35, 3, 1, new byte[]{0, 32}),
                        tag(0, 0x1021, 4, 32, frames.array()))));
        Movie movie = new Movie();
        // One video track of 60 samples, each lasting 100 ms.
        movie.addTrack(new VideoTrack(60));
        // The builder is subclassed so its brand box and user-data box are replaced while the rest
        // of the file is generated as usual.
        Container container = new DefaultMp4Builder() {
            @Override
            protected FileTypeBox createFileTypeBox(Movie m) {
                return new FileTypeBox("mp42", 1, Arrays.asList("mp42", "isom"));
            }

            @Override
            protected Box createUdta(Movie m) {
                // RawBox writes the prepared udta bytes unchanged.
                return new RawBox(udta);
            }
        }.build(movie);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // writeContainer writes each top-level box in order to the file channel.
            container.writeContainer(out.getChannel());
        }
        return file;
    }

    /**
     * Size counts the 8-byte header plus every child; NCHD holding "0100", for example, is 12
     * bytes. type must have at least four characters, and only the first four are written.
     */
    public static byte[] box(String type, byte[]... children) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int size = 8;
        for (byte[] child : children) {
            size += child.length;
        }
        out.write(ByteBuffer.allocate(4).putInt(size).array(), 0, 4);
        out.write(type.getBytes(StandardCharsets.US_ASCII), 0, 4);
        for (byte[] child : children) {
            out.write(child, 0, child.length);
        }
        return out.toByteArray();
    }

    /** One NCTG entry: group, tag, TIFF type and count, then the big-endian value. */
    private static byte[] tag(int group, int tag, int type, int count, byte[] value) {
        // An 8-byte header of four shorts followed by the value, so the model entry is 8+8=16
        // bytes. Codes above 0x7FFF, such as 0x9003, keep their 16 bits through the short cast.
        return ByteBuffer.allocate(8 + value.length).putShort((short) group).putShort((short) tag)
                .putShort((short) type).putShort((short) count).put(value).array();
    }

    /**
     * Track whose sample entry is described as avc1 at 64x32. Each sample is five bytes, 00 00 00
     * 01 followed by its index.
     */
    private static final class VideoTrack extends AbstractTrack {
        private final List<Sample> samples = new ArrayList<>();
        private final long[] durations;
        private final TrackMetaData metaData = new TrackMetaData();
        private final SampleDescriptionBox description = new SampleDescriptionBox();

        VideoTrack(int count) {
            super("video");
            durations = new long[count];
            for (int i = 0; i < count; i++) {
                samples.add(new SampleImpl(ByteBuffer.wrap(new byte[]{0, 0, 0, 1, (byte) i})));
                durations[i] = 100;
            }
            // At 1000 units a second, the 100-unit durations make 60 samples last 6 seconds.
            metaData.setTimescale(1000);
            metaData.setWidth(64);
            metaData.setHeight(32);
            VisualSampleEntry entry = new VisualSampleEntry("avc1");
            entry.setWidth(64);
            entry.setHeight(32);
            description.addBox(entry);
        }

        @Override
        public SampleDescriptionBox getSampleDescriptionBox() {
            return description;
        }

        @Override
        public long[] getSampleDurations() {
            return durations;
        }

        @Override
        public long[] getSyncSamples() {
            // Sync sample numbers are 1-based. For 60 samples this gives 6 entries: 1, 11, 21, 31,
            // 41, 51.
            long[] sync = new long[durations.length / 10];
            for (int i = 0; i < sync.length; i++) {
                sync[i] = 10 * i + 1;
            }
            return sync;
        }

        @Override
        public TrackMetaData getTrackMetaData() {
            return metaData;
        }

        @Override
        public String getHandler() {
            // Handler type written for a video track.
            return "vide";
        }

        @Override
        public List<Sample> getSamples() {
            return samples;
        }

        @Override
        public void close() {
        }
    }

    /** A box written as the given bytes. */
    private static final class RawBox implements Box {
        private final byte[] bytes;
        private Container parent;

        RawBox(byte[] bytes) {
            this.bytes = bytes;
        }

        @Override
        public Container getParent() {
            return parent;
        }

        @Override
        public void setParent(Container container) {
            parent = container;
        }

        @Override
        public long getSize() {
            // Equals the size field that box() wrote into the first four bytes.
            return bytes.length;
        }

        @Override
        public long getOffset() {
            return 0;
        }

        @Override
        public String getType() {
            // The type is read back from header bytes 4 to 8.
            return new String(bytes, 4, 4, StandardCharsets.US_ASCII);
        }

        @Override
        public void getBox(WritableByteChannel channel) throws IOException {
            channel.write(ByteBuffer.wrap(bytes));
        }

        @Override
        public void parse(DataSource source, ByteBuffer header, long size, BoxParser parser) {
            // Only written, never parsed.
            throw new UnsupportedOperationException();
        }
    }
}
