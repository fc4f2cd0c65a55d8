/*
 * Drives NkLLikeActivity, opened from a Camera tab tile on a paired camera, and checks its grid,
 * its folder choice and two ways of receiving images against the camera's folder. setUp builds a
 * CameraTabHost and pairs it before opening the tile, so every test starts with NkLLikeActivity in
 * front; tearDown closes the host. The thumbnails helper polls until a grid holds the expected
 * number of decoded bitmaps. onCamera reads the source bytes that each received file is compared
 * with.
 */
package com.belvelia.snapbridge.cmruact.ui.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.ActionMode;
import android.view.View;
import android.widget.ImageView;

import com.belvelia.snapbridge.cmruact.ui.common.TransferSettings;
import com.belvelia.snapbridge.cmruact.ui.common.ImageFileManager;
import com.belvelia.snapbridge.cmruact.ui.pickout.CW1PickOutImgTransActivity;
import com.belvelia.snapbridge.sb360170.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import stubs.app.ShadowHostContext;
import stubs.ble.ShadowCameraGatt;
import stubs.media.ShadowMediaScanner;
import stubs.wifi.ShadowCameraWifi;

/** The camera's images from the Camera tab: thumbnails, a folder, receiving chosen ones, pick-out. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowHostContext.class, ShadowCameraGatt.class, ShadowMediaScanner.class, ShadowCameraWifi.class})
public class NkLLikeActivityTest {
    // A fresh host per test, since JUnit builds a new instance for each method; its folder field
    // is where onCamera reads the camera's files.
    private CameraTabHost app;

    @Before
    public void setUp() throws Exception {
        app = new CameraTabHost();
        app.startPaired();
        app.openTile("Select images to receive", NkLLikeActivity.class);
    }

    @After
    public void tearDown() throws Exception {
        app.close();
    }

    /** Waits until every cell of the grid shows its thumbnail; returns the cells. */
    private List<View> thumbnails(final int id, final int count) throws Exception {
        // The cells are read again on every poll, and a cell counts only once its drawable is a
        // BitmapDrawable holding a bitmap, so placeholders keep the wait going.
        app.await(() -> {
            final List<View> cells = app.views(id);
            for (View cell : cells) {
                if (!(((ImageView) cell).getDrawable() instanceof BitmapDrawable)
                        || ((BitmapDrawable) ((ImageView) cell).getDrawable()).getBitmap() == null) {
                    return false;
                }
            }
            // The size check fails on too few or too many cells; with an empty grid the loop
            // passes vacuously, so a count of 0 would be met at once.
            return cells.size() == count;
        });
        // Queried again after the wait, so the caller gets the current views rather than the list
        // from the last poll.
        return app.views(id);
    }

    private byte[] onCamera(final String name) throws Exception {
        // The file as it sits in the camera's folder, so a received copy must match it byte for
        // byte.
        return Files.readAllBytes(new File(app.folder, name).toPath());
    }

    @Test
    public void showsTheCameraImagesAsThumbnails() throws Exception {
        final List<View> cells = thumbnails(R.id.grid_image, 2);

        // The second cell's bitmap is 128 pixels wide, and the camera must have recorded operation
        // code 0x100A.
        assertEquals(128, ((BitmapDrawable) ((ImageView) cells.get(1)).getDrawable()).getBitmap().getWidth());
        assertTrue(app.cameraGot(0x100A));
    }

    @Test
    public void aChosenFolderListsItsImages() throws Exception {
        thumbnails(R.id.grid_image, 2);
        // The ▼ label opens the folder list; its entries come from the camera, so the folder name
        // is awaited before the screen is asserted.
        app.host.tap("\u25BC");
        app.await(() -> app.host.texts().contains("100TEST"));
        assertTrue(app.host.top() instanceof NkLDirectorySelectActivity);

        // Picking a folder returns to NkLLikeActivity, which reloads the grid; the camera must
        // then have recorded 0x1006 and the folder name must be on screen.
        app.host.tap("100TEST");

        assertTrue(app.host.top() instanceof NkLLikeActivity);
        thumbnails(R.id.grid_image, 2);
        assertTrue(app.cameraGot(0x1006));
        assertTrue(app.host.texts().contains("100TEST"));
    }

    @Test
    public void receivesTheChosenImagesIntoTheImageTable() throws Exception {
        final NkLLikeActivity like = (NkLLikeActivity) app.host.top();
        thumbnails(R.id.grid_image, 2);
        // Switches the grid into selection mode; settle lets the mode start before any cell is
        // clicked.
        shadowOf(like).clickMenuItem(R.id.menu_like_select);
        app.host.settle();
        for (View cell : thumbnails(R.id.grid_image, 2)) {
            cell.performClick();
        }
        // The action mode is read from the private field actionMode by reflection, so renaming
        // that field breaks this test.
        final ActionMode mode = ReflectionHelpers.getField(like, "actionMode");
        mode.getMenu().performIdentifierAction(2, 0); // receive
        app.host.settle();
        // Size choice, then confirmation, then the count dialog; each tap must find its label on
        // the screen in front.
        app.host.tap("Original");
        app.host.tap("OK");
        app.host.tap("OK"); // "2 image(s) will be received."

        final File saved = new File(TransferSettings.appDirectory);
        // length() is 0 for a missing file, so this waits through both not yet created and still
        // empty.
        app.await(() -> new File(saved, "DSC_0001.JPG").length() > 0 && new File(saved, "DSC_0002.JPG").length() > 0);
        assertArrayEquals(onCamera("DSC_0001.JPG"), Files.readAllBytes(new File(saved, "DSC_0001.JPG").toPath()));
        assertArrayEquals(onCamera("DSC_0002.JPG"), Files.readAllBytes(new File(saved, "DSC_0002.JPG").toPath()));
        // After receiving, the app is back at CameraTopActivity.
        assertTrue(app.host.top() instanceof CameraTopActivity);
        // the image table the Gallery tab lists, as received by hand
        final ImageFileManager images = new ImageFileManager();
        // A separate ImageFileManager reads the same table; each record is awaited, then must
        // carry NKL_MANUAL, the mode for images received by hand.
        images.initialize(app.host.top());
        for (String name : new String[] {"DSC_0001.JPG", "DSC_0002.JPG"}) {
            app.await(() -> images.getImageInfoByName(TransferSettings.appDirectory, name) != null);
            assertEquals(TransferSettings.TransferMode.NKL_MANUAL, images.getImageInfoByName(TransferSettings.appDirectory, name).transferMode);
        }
    }

    /** In selection mode the action bar offers Receive, which saves each chosen image. */
    @Test
    public void picksOutTheChosenImagesFromTheCameraIntoTheCameraFolder() throws Exception {
        thumbnails(R.id.grid_image, 2);
        // Pick-out opens CW1PickOutImgTransActivity, whose grid uses R.id.image rather than
        // R.id.grid_image; once its thumbnails show, the camera must have recorded 0x90C4.
        shadowOf(app.host.top()).clickMenuItem(R.id.menu_like_pickout);
        app.host.settle();
        final CW1PickOutImgTransActivity pickOut = (CW1PickOutImgTransActivity) app.host.top();
        // the camera's thumbnails, each read from the camera by handle
        thumbnails(R.id.image, 2);
        assertTrue(app.cameraGot(0x90C4));

        shadowOf(pickOut).clickMenuItem(R.id.action_select);
        app.host.settle();
        // The cells are fetched again before each click, so each click goes to the views current
        // at that moment.
        thumbnails(R.id.image, 2).get(0).performClick();
        thumbnails(R.id.image, 2).get(1).performClick();
        app.host.settle();
        app.host.tap("Receive");
        app.host.tap("2 MP");
        app.host.tap("OK");

        // Pick-out saves into the Camera folder of external storage; listFiles returns null when
        // that folder was never made, so a missing folder fails here with an exception rather than
        // at the count check.
        final File[] picked = new File(Environment.getExternalStorageDirectory(), "Camera").listFiles();
        assertEquals(2, picked.length);
        // listFiles gives no order; sorting by path pairs the first saved file with DSC_0001.JPG,
        // provided the saved names sort like the originals.
        Arrays.sort(picked);
        assertArrayEquals(onCamera("DSC_0001.JPG"), Files.readAllBytes(picked[0].toPath()));
        assertArrayEquals(onCamera("DSC_0002.JPG"), Files.readAllBytes(picked[1].toPath()));
    }
}
