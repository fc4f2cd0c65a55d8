/*
 * CameraTabHost starts paired and opens the Remote photography tile. setUp then waits until the
 * live view holds a drawable with a non-null bitmap, so every test starts with live view running.
 * The camera's object count begins at 2, which the busy-camera test shows unchanged. The first
 * test takes two shots with sending on, and each becomes a file in TransferSettings.appDirectory,
 * an NKL_REMOTE entry in the image table and a gallery item. The second turns sending off and sees
 * the shot made but nothing saved. The third sees a busy camera refuse the shot. saved() rereads
 * the directory on every call.
 */
package com.belvelia.snapbridge.cmruact.ui.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.Spinner;

import com.belvelia.snapbridge.cmruact.ui.camera.CameraTabHost;
import com.belvelia.snapbridge.cmruact.ui.common.ImageFileManager;
import com.belvelia.snapbridge.cmruact.ui.common.TransferSettings;
import com.belvelia.snapbridge.cmruact.ui.gallery.GalleryActivity;
import com.belvelia.snapbridge.cmruact.ui.gallery.GalleryGroup;
import com.belvelia.snapbridge.cmruact.ui.gallery.GalleryItem;
import com.belvelia.snapbridge.sb360170.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.app.ShadowHostContext;
import stubs.ble.ShadowCameraGatt;
import stubs.media.ShadowMediaScanner;
import stubs.wifi.ShadowCameraWifi;

/** Remote shooting from the Camera tab: the camera's live view, its release, the pictures taken sent to the phone. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowHostContext.class, ShadowCameraGatt.class, ShadowMediaScanner.class, ShadowCameraWifi.class})
public class CS1RmtRecActivityTest {
    private CameraTabHost app;

    @Before
    public void setUp() throws Exception {
        // startPaired must come before openTile, since the tile's screen needs the paired camera.
        app = new CameraTabHost();
        app.startPaired();
        app.openTile("Remote photography", CS1RmtRecActivity.class);
        // the live view shows the camera's frames
        app.await(() -> {
            final ImageView liveView = (ImageView) app.host.top().findViewById(R.id.rmt_rec_live_view);
            // The instanceof test comes first, so the cast and getBitmap run only on a
            // BitmapDrawable.
            return liveView.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) liveView.getDrawable()).getBitmap() != null;
        });
    }

    @After
    public void tearDown() throws Exception {
        app.close();
    }

    private static File[] saved() {
        // listFiles returns null when the directory is missing, and that case is treated as no
        // files.
        final File[] files = new File(TransferSettings.appDirectory).listFiles();
        return files == null ? new File[0] : files;
    }

    /** "Send to smartphone" on, as it starts: each picture taken is received into the image table and the gallery. */
    @Test
    public void twoShotsAreReceivedIntoTheGallery() throws Exception {
        app.host.tap("Shoot remotely");
        app.host.tap("Shoot remotely");

        // initialize must run before getImageInfoByName is queried.
        final ImageFileManager images = new ImageFileManager();
        images.initialize(RuntimeEnvironment.getApplication());
        // Passes only when exactly two files exist and both are in the image table. saved() is
        // reread on each check because files appear while the test waits.
        app.await(() -> saved().length == 2 && images.getImageInfoByName(TransferSettings.appDirectory, saved()[0].getName()) != null
                && images.getImageInfoByName(TransferSettings.appDirectory, saved()[1].getName()) != null);
        // 2 objects at start plus 2 shots gives 4.
        assertEquals(4, app.camera.objectCount());
        final byte[] taken = Files.readAllBytes(new File(app.folder, "DSC_0001.JPG").toPath()); // the stand-in's capture
        final List<String> names = new ArrayList<>();
        for (File file : saved()) {
            // Every saved file must equal the camera folder's DSC_0001.JPG byte for byte.
            assertArrayEquals(taken, Files.readAllBytes(file.toPath()));
            assertEquals(TransferSettings.TransferMode.NKL_REMOTE, images.getImageInfoByName(TransferSettings.appDirectory, file.getName()).transferMode);
            names.add(file.getName());
        }
        app.host.back();
        app.host.tapTab(1);
        ((Spinner) app.views(R.id.spinner).get(0)).setSelection(1); // all images, not only the new imports
        // Collects the file names from every group. containsAll lets the gallery list other images
        // as well.
        app.await(() -> {
            final List<String> listed = new ArrayList<>();
            for (GalleryGroup group : ((GalleryActivity) app.host.top()).galleryItems) {
                for (GalleryItem item : group.images) {
                    listed.add(item.fileName);
                }
            }
            return listed.containsAll(names);
        });
    }

    @Test
    public void withSendToSmartphoneOffAShotAddsNothing() throws Exception {
        // The settings screen toggles sending off, and back returns to the shooting screen before
        // the shot.
        app.host.tap("Remote shooting settings");
        app.host.tap("Send to smartphone");
        app.host.back();
        final boolean[] told = {false};
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // |= keeps the flag true once message 10006 has arrived, whatever comes after.
                told[0] |= intent.getIntExtra("act_service_key_message_id", 0) == 10006;
            }
        }, new IntentFilter("act_service_notify_ptp_data"));

        app.host.tap("Shoot remotely");

        // the service has the picture taken (message 10006); then leaving the screen ends the
        // live view, after anything the service asked of the camera for that picture
        app.await(() -> told[0]);
        // 2 at start plus 1 shot gives 3, so the camera still took the picture.
        assertEquals(3, app.camera.objectCount());
        // Counts the operations received so far, under the list's monitor.
        final int asked;
        synchronized (app.camera.received) {
            asked = app.camera.received.size();
        }
        app.host.back();
        // Only a 0x9202 at an index of at least asked counts, meaning one sent after the snapshot.
        // One sent earlier, during setup, does not satisfy the wait.
        app.await(() -> {
            synchronized (app.camera.received) {
                return app.camera.received.lastIndexOf(0x9202) >= asked;
            }
        });
        // Neither operation may appear anywhere in the record.
        assertFalse(app.cameraGot(0x9522) || app.cameraGot(0x1009));
        assertEquals(0, saved().length);
    }

    @Test
    public void aBusyCameraIsToldAndTakesNoPicture() throws Exception {
        // Set before the tap so the camera refuses this shot.
        app.camera.busy = true;

        app.host.tap("Shoot remotely");

        app.await(() -> app.host.texts().contains("The camera cannot take pictures now."));
        assertTrue(app.cameraGot(0x9207));
        // The count stays at the starting 2.
        assertEquals(2, app.camera.objectCount());
    }
}
