/*
 * Tests run under Robolectric so that Android classes such as ExifInterface work on the JVM. They
 * check MediaFileUtil against small files that TestMedia writes into each test's temporary folder.
 * The trim test walks a tagged movie through a crop, a maker-note copy and a highlight rewrite,
 * checking the frame tags after each step. The other tests check that adding a maker note leaves a
 * chain of whole top-level boxes, that a missing source leaves the target unchanged, that a taken
 * name gets a different one, and that a plain JPEG is not the special format.
 */
package com.belvelia.snapbridge.cmruact.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.media.ExifInterface;

import com.belvelia.snapbridge.cmruact.TestMedia;
import com.belvelia.snapbridge.cmruact.util.FileTypeReader;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;

/** The movie's maker note and highlight tags through a trim, and unique output names. */
@RunWith(RobolectricTestRunner.class)
public class MediaFileUtilTest {

    /**
     * JUnit gives each test a fresh directory, so file names such as source.mp4 and copy.mp4 can
     * repeat across tests without clashing.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void trimmedMovieGetsTheMakerNoteAndItsHighlightTagsRewritten() throws Exception {
        // The tags are written in the order 45, 150, and the assertion below expects readFrameTags
        // to return them in that same order.
        File source = TestMedia.mp4WithTags(folder.newFile("source.mp4"), 45, 150);
        assertEquals(Arrays.asList(45, 150), MediaFileUtil.readFrameTags(source.getPath()));
        assertTrue(MediaFileUtil.checkVideoTrack(source.getPath()));

        Track video = MovieCreator.build(new FileDataSourceImpl(source)).getTracks().get(0);
        Movie movie = new Movie();
        // CroppedTrack keeps samples 10 up to but not including 30, which is the 20 samples
        // asserted at the end of this test.
        movie.addTrack(new CroppedTrack(video, 10, 30));
        File cut = folder.newFile("cut.mp4");
        try (FileOutputStream out = new FileOutputStream(cut)) {
            new FileTypeReader(source.getPath()).build(movie).writeContainer(out.getChannel());
        }
        // The cut written this way carries no frame tags, so the tags checked later can only come
        // from addMakerNote and rewriteHighlightTag.
        assertTrue(MediaFileUtil.readFrameTags(cut.getPath()).isEmpty());

        ArrayList<ScaledDecimal> clips = new ArrayList<>();
        clips.add(new ScaledDecimal(1000, 3000));
        MediaFileUtil.addMakerNote(source.getPath(), cut.getPath(), clips);
        // the copied tags start without highlights; one at 1 s is frame 30 at 30000/1001
        assertTrue(MediaFileUtil.readFrameTags(cut.getPath()).isEmpty());
        // The highlight is given in milliseconds, and the call must report success. At 30000/1001
        // fps, 1000 ms is about 29.97 frames, which is read back as 30.
        assertTrue(MediaFileUtil.rewriteHighlightTag(cut.getPath(), new ArrayList<>(Arrays.asList(1000))));

        assertEquals(Arrays.asList(30), MediaFileUtil.readFrameTags(cut.getPath()));
        // The track still has 30 − 10 = 20 samples after the tag rewrite, so the rewrite did not
        // disturb the movie data.
        assertEquals(20, MovieCreator.build(new FileDataSourceImpl(cut)).getTracks().get(0).getSamples().size());
    }

    /** A movie whose moov already holds its udta gets the maker note in a moov of the size written. */
    @Test
    public void makerNoteOnAMovieWithItsOwnTagsKeepsTheMovieWhole() throws Exception {
        File source = TestMedia.mp4WithTags(folder.newFile("source.mp4"), 45);
        File copy = folder.newFile("copy.mp4");
        Files.copy(source.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);

        MediaFileUtil.addMakerNote(source.getPath(), copy.getPath(), new ArrayList<>());

        // the top-level boxes, by the sizes their headers give, end where the file ends
        try (RandomAccessFile file = new RandomAccessFile(copy, "r")) {
            // Each box's size is read as an unsigned big-endian 32-bit value, and the walk jumps
            // from box to box by that size. If the moov header held the wrong size, the walk would
            // land inside a box or past the end, and the final position would not match the file
            // length.
            long at = 0;
            while (at < file.length()) {
                file.seek(at);
                at += file.readInt() & 0xFFFFFFFFL;
            }
            assertEquals(file.length(), at);
        }
    }

    /** A movie that cannot be opened leaves the output as it was, and the call returns. */
    @Test
    public void makerNoteFromAMissingMovieChangesNothing() throws Exception {
        File copy = TestMedia.mp4WithTags(folder.newFile("copy.mp4"), 45);
        byte[] before = Files.readAllBytes(copy.toPath());

        // This path sits under the temporary root but is never created, so the source movie cannot
        // be opened.
        MediaFileUtil.addMakerNote(new File(folder.getRoot(), "gone.mp4").getPath(), copy.getPath(), new ArrayList<>());

        // The file is compared byte for byte, so even a partial write to the output would fail the
        // test.
        assertArrayEquals(before, Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void aTakenNameGetsANumber() throws Exception {
        File dir = folder.newFolder();
        // The pattern only requires 14 digits, so the returned name may carry a different
        // timestamp from the one that was passed in.
        String first = MediaFileUtil.buildUniqueFileName(dir.getPath(), "DSCN0001_20170506070809.MP4", MediaFileUtil.Mode.MODE_THREE);
        assertTrue(first, first.matches("DSCN0001_\\d{14}\\.MP4"));
        // Creating the file makes the first name taken, so the second call has to return something
        // different.
        assertTrue(new File(dir, first).createNewFile());

        String second = MediaFileUtil.buildUniqueFileName(dir.getPath(), "DSCN0001_20170506070809.MP4", MediaFileUtil.Mode.MODE_THREE);
        assertNotEquals(first, second);
        // The second name may differ either by a new timestamp or by an _001 suffix, and the test
        // accepts both.
        assertTrue(second, second.matches("DSCN0001_\\d{14}(_001)?\\.MP4"));
    }

    @Test
    public void aPhotoWithoutTheMakerNoteIsNoSpecialFormat() throws Exception {
        // This is a 64×32 JPEG with normal orientation and EXIF data, but no maker note.
        File photo = TestMedia.jpegWithExif(folder.newFile("photo.jpg"), 64, 32, ExifInterface.ORIENTATION_NORMAL);
        assertFalse(MediaFileUtil.checkSpecialTagInJpeg(photo.getPath()));
    }
}
