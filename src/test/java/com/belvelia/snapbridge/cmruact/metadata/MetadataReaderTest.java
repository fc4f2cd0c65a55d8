/*
 * Checks that MetadataReader.loadMetadata copies a JPEG's EXIF tags into a MetadataInfo as display
 * strings and returns true, and that for a file whose bytes are not a JPEG it returns false and
 * leaves the fields it was given as they were. Each test builds its own reader and info, and
 * Robolectric supplies the application context the reader needs.
 */
package com.belvelia.snapbridge.cmruact.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.ExifInterface;

import com.belvelia.snapbridge.cmruact.TestMedia;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** A photo's EXIF read into MetadataInfo through the Juno library (its stand-in). */
@RunWith(RobolectricTestRunner.class)
public class MetadataReaderTest {

    /**
     * Each test gets a fresh folder that is deleted afterwards, so files from one test never reach
     * the other.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsThePhotoTagsAsTheAppShowsThem() throws Exception {
        // The expected strings below depend on the tag values TestMedia writes into this 64 by 48
        // JPEG.
        File photo = TestMedia.jpegWithExif(folder.newFile("photo.jpg"), 64, 48, ExifInterface.ORIENTATION_NORMAL);
        MetadataReader reader = new MetadataReader(RuntimeEnvironment.getApplication());
        MetadataInfo info = new MetadataInfo();

        assertTrue(reader.loadMetadata(photo.getPath(), info));
        // The reader is closed before the asserts, so the values checked must already be copied
        // into info.
        reader.close();

        assertEquals(TestMedia.MODEL, info.model);
        assertEquals("4.5mm", info.focalLength);
        assertEquals("f/2.8", info.fNumber);
        assertEquals("1/250s", info.exposureTime);
        assertEquals("2017/05/06 07:08:09", info.dateTimeOriginal);
        assertEquals("Belvelia", info.copyright);
        // a tag the photo does not have leaves the field empty
        assertEquals("", info.artist);
    }

    @Test
    public void aFileThatIsNotAJpegLoadsNothing() throws Exception {
        File text = folder.newFile("notes.jpg");
        try (FileOutputStream out = new FileOutputStream(text)) {
            // The name ends in .jpg but the content is ASCII text, so a false result comes from
            // the content and not from the file name.
            out.write("not a picture".getBytes("US-ASCII"));
        }
        MetadataReader reader = new MetadataReader(RuntimeEnvironment.getApplication());
        MetadataInfo info = new MetadataInfo();
        // A preset value shows whether a failed load overwrites fields; the assert below expects
        // it untouched.
        info.model = "kept";

        assertFalse(reader.loadMetadata(text.getPath(), info));
        assertEquals("kept", info.model);
        reader.close();
    }
}
