package com.belvelia.snapbridge.cmruact.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import com.belvelia.snapbridge.cmruact.TestMedia;
import com.belvelia.snapbridge.cmruact.util.PreferencesStore;
import com.belvelia.snapbridge.sb360170.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** A photo stamped in file mode and saved over itself with its EXIF, as ImageFileManager does. */
@RunWith(RobolectricTestRunner.class)
public class ImageProcessorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ImageProcessor processorFor(File photo, Context context) {
        ResourceBitmapSource logos = new ResourceBitmapSource(context.getResources(), R.drawable.stamp_logo_1,
                R.drawable.stamp_logo_1, R.drawable.stamp_logo_2, R.drawable.stamp_logo_3, R.drawable.stamp_logo_4);
        ImageProcessor processor = ImageProcessor.fromFile(photo.getPath(), logos, context);
        processor.applyEffects = true;
        processor.setFilterType(10000);     // photo details text
        processor.setAlignment(4003);       // bottom right
        return processor;
    }

    private static int brightPixels(Bitmap bitmap, int left, int top, int right, int bottom) {
        int count = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                if ((bitmap.getPixel(x, y) & 0xFF) > 0xC0) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void stampsTheTurnedPhotoAndKeepsItsExif() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File photo = TestMedia.jpegWithExif(folder.newFile("photo.jpg"), 640, 480, ExifInterface.ORIENTATION_ROTATE_90);
        new PreferencesStore(context, "act_admiral").edit().putString("act_ex_param_app_version", "1.2").apply();

        Bitmap stamped = processorFor(photo, context).saveWithImage(photo.getPath());

        assertNotNull(stamped);
        ExifInterface exif = new ExifInterface(photo.getPath());
        assertEquals("SnapBridge360 1.2 A", exif.getAttribute(ExifInterface.TAG_SOFTWARE));
        assertEquals(TestMedia.MODEL, exif.getAttribute(ExifInterface.TAG_MODEL));
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
        Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
        // turned back to the stored orientation, with white text in the upright picture's
        // bottom right corner, which is the top right corner of the stored one
        assertEquals(640, saved.getWidth());
        assertEquals(480, saved.getHeight());
        assertTrue(brightPixels(saved, 320, 0, 640, 240) > 100);
        assertEquals(0, brightPixels(saved, 0, 240, 640, 480));
    }

    @Test
    public void withoutAStoredAppVersionNothingIsSaved() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File photo = TestMedia.jpegWithExif(folder.newFile("photo.jpg"), 64, 48, ExifInterface.ORIENTATION_NORMAL);
        long length = photo.length();

        assertNull(processorFor(photo, context).saveWithImage(photo.getPath()));
        assertEquals(length, photo.length());
        assertNull(new ExifInterface(photo.getPath()).getAttribute(ExifInterface.TAG_SOFTWARE));
    }
}
