package com.belvelia.snapbridge.cmruact.ui.etc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.widget.EditText;

import com.belvelia.snapbridge.cmruact.TestMedia;
import com.belvelia.snapbridge.cmruact.ui.common.ImageFileManager;
import com.belvelia.snapbridge.cmruact.ui.common.TransferSettings;
import com.belvelia.snapbridge.sb360170.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import stubs.app.AppHost;
import stubs.app.ShadowHostContext;
import stubs.media.ShadowMediaScanner;

/** The Etc tab's jobs, from the app's start behind the licence's Agree button. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowHostContext.class, ShadowMediaScanner.class})
public class EtcJobsTest {
    private final AppHost host = new AppHost();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        host.shutDown();
        File[] saved = new File(TransferSettings.appDirectory).listFiles();
        for (File file : saved == null ? new File[0] : saved) {
            file.delete();
        }
    }

    private void menu(int id) {
        shadowOf(host.top()).clickMenuItem(id);
        host.settle();
    }

    private void type(int id, String text) {
        ((EditText) host.top().findViewById(id)).setText(text);
    }

    private static int brightPixels(Bitmap bitmap, int left, int top, int right, int bottom) {
        int count = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                count += (bitmap.getPixel(x, y) & 0xFF) > 0xC0 ? 1 : 0;
            }
        }
        return count;
    }

    /** The credit set in the Etc tab (shooting information at the top left) is drawn on a saved photo. */
    @Test
    public void theCreditSetInTheEtcTabStampsASavedPhotoAndKeepsItsExif() throws Exception {
        host.launch();
        host.tap("Agree");
        host.tapTab(3);
        host.tap("Credit");
        host.tap("Off");
        host.tap("Type");
        host.tap("Shooting information");
        host.tap("Position");
        host.tap("Top left");
        host.tap("OK");
        menu(R.id.item_apply);
        assertTrue(host.top() instanceof NkLCreditAddActivity);

        // a photo the camera sent, saved as the transfer's ImageSaveTask saves it
        File photo = TestMedia.jpegWithExif(folder.newFile("photo.jpg"), 640, 480, ExifInterface.ORIENTATION_NORMAL);
        ImageFileManager files = new ImageFileManager();
        files.initialize(RuntimeEnvironment.getApplication());
        TransferSettings record = new TransferSettings();
        record.lastFileName = "DSC_0001.JPG";
        record.imageSize = TransferSettings.ImageSize.NKL_ORI_JPEG;
        assertTrue(files.saveImageData(record, Files.readAllBytes(photo.toPath())));

        File saved = new File(TransferSettings.appDirectory, record.lastFileName);
        Bitmap stamped = BitmapFactory.decodeFile(saved.getPath());
        assertTrue(brightPixels(stamped, 0, 0, 320, 240) > 100);
        assertEquals(0, brightPixels(stamped, 320, 240, 640, 480));
        ExifInterface exif = new ExifInterface(saved.getPath());
        assertEquals(TestMedia.MODEL, exif.getAttribute(ExifInterface.TAG_MODEL));
        assertEquals(TestMedia.DATE, exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL));
    }
}
