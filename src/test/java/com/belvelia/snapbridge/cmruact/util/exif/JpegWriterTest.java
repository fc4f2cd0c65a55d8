/*
 * ExifContext is static state that every test sets in the same order: image type, reset, source,
 * bitmap, then JpegWriter.writeFile. The source is a movie parsed by MoovAtomReader for type 1, or
 * a photo path for type 2. In the photo test the path is set before reset, and the photo's tags
 * still reach the output. The checks cover the decoded size, the EXIF tags, the thumbnail, keeping
 * the caller's bitmap, an IOException on a path that cannot be written, and parsing an extra NCDT
 * child.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;

import com.belvelia.snapbridge.cmruact.TestMedia;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;

/** A JPEG written with EXIF rebuilt from a movie's NCDT tags (type 1) or from a photo (type 2). */
@RunWith(RobolectricTestRunner.class)
public class JpegWriterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A 320x160 solid blue bitmap, so size and thumbnail checks have known numbers.
     */
    private static Bitmap frame() {
        Bitmap bitmap = Bitmap.createBitmap(320, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        return bitmap;
    }

    /**
     * The image decodes at 320 wide and EXIF records 320. The thumbnail decodes at 160 wide, half
     * the image width.
     */
    private static void assertJpegWithThumbnail(File file) throws Exception {
        Bitmap decoded = BitmapFactory.decodeFile(file.getPath());
        assertNotNull(decoded);
        assertEquals(320, decoded.getWidth());
        ExifInterface exif = new ExifInterface(file.getPath());
        assertEquals(320, exif.getAttributeInt(ExifInterface.TAG_PIXEL_X_DIMENSION, 0));
        assertTrue(exif.hasThumbnail());
        assertEquals(160, BitmapFactory.decodeByteArray(exif.getThumbnail(), 0, exif.getThumbnail().length).getWidth());
    }

    @Test
    public void frameOfAMovieGetsTheMoviesTags() throws Exception {
        File movie = TestMedia.mp4WithTags(folder.newFile("movie.mp4"), 15);
        File out = folder.newFile("frame.jpg");

        ExifContext.setImageType(1);
        ExifContext.reset();
        assertTrue(new MoovAtomReader().parseMovieFile(movie.getPath()));
        ExifContext.setBitmap(frame());
        JpegWriter.writeFile(out);

        assertJpegWithThumbnail(out);
        ExifInterface exif = new ExifInterface(out.getPath());
        // Model "TestCam" and version "0230" are what this writer produces from the movie's tags.
        assertEquals("TestCam", exif.getAttribute(ExifInterface.TAG_MODEL));
        assertEquals("0230", exif.getAttribute(ExifInterface.TAG_EXIF_VERSION));
        assertEquals(TestMedia.DATE, exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL));
    }

    @Test
    public void pictureCutFromAPhotoKeepsThePhotosTags() throws Exception {
        File photo = TestMedia.jpegWithExif(folder.newFile("photo.jpg"), 64, 32, ExifInterface.ORIENTATION_NORMAL);
        File out = folder.newFile("cut.jpg");

        ExifContext.setPath(photo.getPath());
        ExifContext.setImageType(2);
        ExifContext.reset();
        assertTrue(ExifDetector.isJpegFile(ExifContext.getPath()));
        ExifContext.setBitmap(frame());
        JpegWriter.writeFile(out);

        assertJpegWithThumbnail(out);
        ExifInterface exif = new ExifInterface(out.getPath());
        // The photo's model, date and f-number 2.8 are carried over into the output.
        assertEquals(TestMedia.MODEL, exif.getAttribute(ExifInterface.TAG_MODEL));
        assertEquals(TestMedia.DATE, exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL));
        assertEquals("2.8", exif.getAttribute(ExifInterface.TAG_F_NUMBER));
    }

    /** A frame already of the preview's size (640x480, as a decoder hands it, immutable) is written whole. */
    @Test
    public void frameOfThePreviewsSizeIsWritten() throws Exception {
        Bitmap source = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        // copy with false makes the bitmap immutable, like one a decoder returns.
        Bitmap frame = source.copy(Bitmap.Config.ARGB_8888, false);
        File movie = TestMedia.mp4WithTags(folder.newFile("movie.mp4"), 15);
        File out = folder.newFile("frame.jpg");

        ExifContext.setImageType(1);
        ExifContext.reset();
        assertTrue(new MoovAtomReader().parseMovieFile(movie.getPath()));
        ExifContext.setBitmap(frame);
        JpegWriter.writeFile(out);

        // The writer must leave the caller's bitmap usable, not recycled.
        assertFalse(frame.isRecycled());
        Bitmap decoded = BitmapFactory.decodeFile(out.getPath());
        assertEquals(640, decoded.getWidth());
        // JPEG is lossy, so the centre pixel is checked above 200 rather than for an exact 255
        // blue.
        assertTrue(Color.blue(decoded.getPixel(320, 240)) > 200);
    }

    /** A file that cannot be written is reported to the caller, which then discards it. */
    @Test(expected = IOException.class)
    public void aFailedWriteReachesTheCaller() throws Exception {
        File movie = TestMedia.mp4WithTags(folder.newFile("movie.mp4"), 15);
        ExifContext.setImageType(1);
        ExifContext.reset();
        assertTrue(new MoovAtomReader().parseMovieFile(movie.getPath()));
        ExifContext.setBitmap(frame());

        // newFolder makes frame.jpg a directory, which cannot be opened as a file, so writeFile
        // must throw.
        JpegWriter.writeFile(folder.newFolder("frame.jpg"));
    }

    @Test
    public void movieTagsWithAnUnlistedAtomStillParse() throws Exception {
        // An NCDT box holding an NCHD child with "0100" and an NCXX child of four zero bytes.
        byte[] ncdt = TestMedia.box("NCDT", TestMedia.box("NCHD", "0100".getBytes("US-ASCII")), TestMedia.box("NCXX", new byte[4]));
        File movie = folder.newFile("extra.mp4");
        // The file holds only a moov box with an empty trak and a udta carrying the NCDT box.
        java.nio.file.Files.write(movie.toPath(), TestMedia.box("moov", TestMedia.box("trak"), TestMedia.box("udta", ncdt)));

        ExifContext.setImageType(1);
        ExifContext.reset();
        assertTrue(new MoovAtomReader().parseMovieFile(movie.getPath()));
    }
}
