/*
 * Writes a tagged MP4, crops its first track to samples 10 to 30 and writes the result. It then
 * appends the cut track to the whole track and writes again. Both writes go through FileTypeReader
 * built from the source path. The test checks both sample counts and the ftyp box of the joined
 * file.
 */
package com.belvelia.snapbridge.cmruact.util;

import static org.junit.Assert.assertEquals;

import com.belvelia.snapbridge.cmruact.TestMedia;
import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.FileTypeBox;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** Trimming and joining as the trimming screens do it: the result keeps the source's file type. */
@RunWith(RobolectricTestRunner.class)
public class FileTypeReaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * FileTypeReader, given the source path, builds the container that is written to the file's
     * channel. The try block closes the stream before the file is returned for reading.
     */
    private static File write(Movie movie, String sourcePath, File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            new FileTypeReader(sourcePath).build(movie).writeContainer(out.getChannel());
        }
        return file;
    }

    @Test
    public void trimmedAndJoinedMoviesKeepTheSourceBrand() throws Exception {
        File source = TestMedia.mp4WithTags(folder.newFile("source.mp4"));
        Track video = MovieCreator.build(new FileDataSourceImpl(source)).getTracks().get(0);

        Movie trimmed = new Movie();
        trimmed.addTrack(new CroppedTrack(video, 10, 30));
        File cut = write(trimmed, source.getPath(), folder.newFile("cut.mp4"));
        Movie joined = new Movie();
        // Appends the whole track and the cut one. With 80 total and 20 cut, the source track
        // holds 60 samples.
        joined.addTrack(new AppendTrack(video, MovieCreator.build(new FileDataSourceImpl(cut)).getTracks().get(0)));
        File both = write(joined, source.getPath(), folder.newFile("both.mp4"));

        assertEquals(20, MovieCreator.build(new FileDataSourceImpl(cut)).getTracks().get(0).getSamples().size());
        assertEquals(80, MovieCreator.build(new FileDataSourceImpl(both)).getTracks().get(0).getSamples().size());
        // The joined file must carry major brand mp42, minor version 1, and compatible brands mp42
        // then isom.
        FileTypeBox type = new IsoFile(new FileDataSourceImpl(both)).getBoxes(FileTypeBox.class).get(0);
        assertEquals("mp42", type.getMajorBrand());
        assertEquals(1, type.getMinorVersion());
        assertEquals(Arrays.asList("mp42", "isom"), type.getCompatibleBrands());
    }
}
