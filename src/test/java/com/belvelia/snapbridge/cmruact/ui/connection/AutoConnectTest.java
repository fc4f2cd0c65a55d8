/*
 * Checks what the app does without taps once a camera is paired: importing the camera's files when
 * auto import is on, and reconnecting after the app is restarted. The first test builds on
 * CameraTabHost.startPaired and compares the app folder and image table against the camera's
 * folder. The second test pairs through the Connect flow itself and shuts the host down. It then
 * switches the peer to its reconnect advert and launches a second AppHost to watch the connection
 * come back.
 */
package com.belvelia.snapbridge.cmruact.ui.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.belvelia.snapbridge.cmruact.TestMedia;
import com.belvelia.snapbridge.cmruact.ui.camera.CameraTabHost;
import com.belvelia.snapbridge.cmruact.ui.common.ImageFileManager;
import com.belvelia.snapbridge.cmruact.ui.common.TransferSettings;
import com.belvelia.snapbridge.cmruact.ui.gallery.GalleryActivity;
import com.belvelia.snapbridge.cmruact.ui.gallery.GalleryGroup;
import com.belvelia.snapbridge.cmruact.ui.gallery.GalleryItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.app.AppHost;

import stubs.app.ShadowHostContext;
import stubs.ble.BleCameraPeer;
import stubs.ble.ShadowCameraBluetooth;
import stubs.ble.ShadowCameraGatt;
import stubs.media.ShadowMediaScanner;
import stubs.wifi.ShadowCameraWifi;

/** What the service does by itself for a paired camera: the import the camera asks for, the reconnect on a new start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowHostContext.class, ShadowCameraGatt.class, ShadowCameraBluetooth.Adapter.class,
        ShadowCameraBluetooth.Device.class, ShadowMediaScanner.class, ShadowCameraWifi.class})
public class AutoConnectTest {
    // Built in the constructor, which JUnit runs once per test method, so each test has its own
    // host.
    private final CameraTabHost app;

    public AutoConnectTest() throws Exception {
        app = new CameraTabHost();
    }

    @After
    public void tearDown() throws Exception {
        app.close();
    }

    /** Auto import switched on: the camera asks for its Wi-Fi link and its images and movie land in storage and the New view. */
    @Test
    public void theCameraStartsTheImportOfItsImages() throws Exception {
        // The movie is written into the camera's folder before pairing, beside the two images the
        // checks below also expect there.
        TestMedia.mp4WithTags(new File(app.folder, "DSC_0003.MP4"));
        app.startPaired();
        app.host.tapTab(0);
        // Tapping the row's Off value switches auto import on.
        app.host.tap("Auto import");
        app.host.tap("Off");
        app.host.back();
        final ImageFileManager files = new ImageFileManager();
        files.initialize(RuntimeEnvironment.getApplication());
        final File movie = new File(TransferSettings.appDirectory, "DSC_0003.MP4");
        // The wait is gated on the movie only: its copied length must equal the source's and its
        // record must be in the table.
        app.await(() -> movie.length() == new File(app.folder, movie.getName()).length()
                && files.getImageInfoByName(TransferSettings.appDirectory, movie.getName()) != null);
        // Every file is then compared in full with its source in the camera's folder.
        for (String name : new String[] {"DSC_0001.JPG", "DSC_0002.JPG", "DSC_0003.MP4"}) {
            assertArrayEquals(Files.readAllBytes(new File(app.folder, name).toPath()),
                    Files.readAllBytes(new File(TransferSettings.appDirectory, name).toPath()));
        }
        // The movie's record must carry NKL_ORI_MOVE as its size.
        assertEquals(TransferSettings.ImageSize.NKL_ORI_MOVE, files.getImageInfoByName(TransferSettings.appDirectory, "DSC_0003.MP4").imageSize);
        app.host.tapTab(1);
        final List<String> listed = new ArrayList<>();
        // Names are gathered across all gallery groups; containsAll ignores order and any extra
        // entries.
        for (GalleryGroup group : ((GalleryActivity) app.host.top()).galleryItems) {
            for (GalleryItem item : group.images) {
                listed.add(item.fileName);
            }
        }
        assertTrue(listed.containsAll(Arrays.asList("DSC_0001.JPG", "DSC_0002.JPG", "DSC_0003.MP4")));
    }

    /** Paired from the Connect button, then the phone restarted: the camera's reconnect advert brings it back, with its battery, with no tap. */
    @Test
    public void aNewStartReconnectsThePairedCamera() throws Exception {
        // The adapter must be enabled and in STATE_ON before pairing.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        final BleCameraPeer camera = BleCameraPeer.start("CAM_0001", "0C:1A:10:00:00:01");
        // A null advert is the pairing advert.
        camera.advertise(null);
        app.host.launch();
        for (String tap : new String[] {"Agree", "Connect", "KeyMission 170", "CAM_0001", "Start pairing"}) {
            app.host.tap(tap);
        }
        app.host.pass(Duration.ofSeconds(3));
        app.host.tap("Not now");
        // Shutting the first host down ends that run; the peer then advertises with the client id
        // it got at pairing, the advert the new start must react to.
        app.host.shutDown();
        camera.advertise(camera.clientId);
        final AppHost host = new AppHost();
        try {
            host.launch();
            // Up to 60 one-second passes until the battery text shows; if it never does, the loop
            // just ends and the asserts below fail.
            for (int i = 0; i < 60 && !host.texts().contains("76%"); i++) {
                host.pass(Duration.ofSeconds(1));
            }
            // The restarted app must be on ConnectionTopActivity with the peer paired again and
            // the model and battery on screen, all with no tap.
            assertTrue(host.top() instanceof ConnectionTopActivity);
            assertTrue(camera.paired);
            assertTrue(host.texts().containsAll(Arrays.asList("BLE-CAM", "76%")));
        } finally {
            // The second host is shut down even when an assert fails; the first is closed in
            // tearDown.
            host.shutDown();
        }
    }
}
