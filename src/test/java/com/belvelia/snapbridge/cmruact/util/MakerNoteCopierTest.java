/*
 * Writes a tagged MP4 with frame tags 45 and 150 and copies the bundled sample sound to an m4a. It
 * then builds a movie with the video track first and the sound track second, and writes it through
 * FileTypeReader. MakerNoteCopier then copies the maker note from the source into the result. The
 * checks read back the frame tags, the track order by handler, and the video's 60 samples.
 */
package com.belvelia.snapbridge.cmruact.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belvelia.snapbridge.cmruact.TestMedia;
import com.belvelia.snapbridge.cmruact.utils.MediaFileUtil;
import com.belvelia.snapbridge.resources.AppResources;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;

/** Sound added to a movie as the sound screens do it: the result gets the source's maker note. */
@RunWith(RobolectricTestRunner.class)
public class MakerNoteCopierTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void movieWithAddedSoundGetsTheMakerNote() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File source = TestMedia.mp4WithTags(folder.newFile("source.mp4"), 45, 150);
        File sound = folder.newFile("temp_sample001.m4a");
        // The resource is found by the name buildSampleName returns and must be the id held in
        // AppResources.RawIds.sample001.
        int soundId = context.getResources().getIdentifier(SampleNames.buildSampleName("Sample Music 01"), "raw", context.getPackageName());
        assertEquals(AppResources.RawIds.sample001, soundId);
        // REPLACE_EXISTING is needed because newFile has already created the target file.
        try (InputStream in = context.getResources().openRawResource(soundId)) {
            Files.copy(in, sound.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }

        Movie movie = new Movie();
        movie.addTrack(MovieCreator.build(new FileDataSourceImpl(source)).getTracks().get(0));
        movie.addTrack(MovieCreator.build(new FileDataSourceImpl(sound)).getTracks().get(0));
        File out = folder.newFile("with_sound.mp4");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            new FileTypeReader(source.getPath()).build(movie).writeContainer(stream.getChannel());
        }
        // The copy runs on the written file and must report success.
        assertTrue(MakerNoteCopier.copyMakerNote(source.getPath(), out.getPath()));

        // The same tags, 45 and 150, that mp4WithTags wrote into the source.
        assertEquals(Arrays.asList(45, 150), MediaFileUtil.readFrameTags(out.getPath()));
        List<Track> tracks = MovieCreator.build(new FileDataSourceImpl(out)).getTracks();
        assertEquals("vide", tracks.get(0).getHandler());
        assertEquals("soun", tracks.get(1).getHandler());
        // Adding sound leaves the video's 60 samples unchanged.
        assertEquals(60, tracks.get(0).getSamples().size());
    }
}
