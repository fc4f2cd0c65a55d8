/*
 * Starts the app through the licence, pairs a simulated BLE camera, then brings up a PTP-IP camera
 * on a free local port that serves a temporary DCIM folder holding one tagged MP4. It then opens
 * the movie preview screen with extras naming that movie. The test checks the frames shown, the
 * duration text, that playback stops at the end, and the operations the Wi-Fi camera recorded.
 * connectCamera needs the licence agreed first, because it reads LSApplication.backgroundService.
 * Service broadcasts collect in a queue that await drains. awaitTrue polls with host.settle, so
 * queued main-looper work runs between checks.
 */
package com.belvelia.snapbridge.cmruact.ui.pickout;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.belvelia.snapbridge.cmruact.TestMedia;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.UuidConnectThread;
import com.belvelia.snapbridge.cmruact.ui.background.ILSBackgroundService;
import com.belvelia.snapbridge.cmruact.ui.common.LSApplication;
import com.belvelia.snapbridge.sb360170.R;
import com.belvelia.snapbridge.standin.PtpIpCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.ServerSocket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import stubs.app.AppHost;
import stubs.app.ShadowHostContext;
import stubs.ble.BleCameraPeer;
import stubs.ble.ShadowCameraGatt;
import stubs.media.ShadowMediaScanner;
import stubs.wifi.ShadowCameraWifi;

/** The preview of a movie on the camera, from the app's start, the camera paired and on Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowHostContext.class, ShadowCameraGatt.class, ShadowMediaScanner.class, ShadowCameraWifi.class})
public class CameraMoviePreviewTest {
    private final AppHost host = new AppHost();
    // The receiver registered in connectCamera adds to this queue, and await takes from it. A
    // blocking queue lets the adding and the polling sides share it.
    private final LinkedBlockingQueue<Intent> broadcasts = new LinkedBlockingQueue<>();
    // Stays null until connectCamera creates it, so tearDown closes it only when set.
    private PtpIpCamera wifiCamera;

    // Holds the DCIM folder the Wi-Fi camera serves; JUnit deletes it after each test.
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        TestMedia.clearAppFolder();
    }

    @After
    public void tearDown() throws Exception {
        host.shutDown();
        if (wifiCamera != null) {
            wifiCamera.close();
        }
    }

    // The deadline is 30000 ms from the first call. Each time the condition is false, the loop
    // asserts the deadline has not passed, settles the host, then sleeps 20 ms in the loop update.
    // A condition that is already true returns at once without settling. One still false after
    // about 30 s fails the test.
    private void awaitTrue(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue(System.currentTimeMillis() < end);
            host.settle();
        }
    }

    // found is a one-element array because the lambda cannot assign a local. Each poll drains
    // queued intents in arrival order and drops those with another action. With the queue holding
    // [camera_list, connect], awaiting the connect action discards camera_list.
    private Intent await(String action) throws InterruptedException {
        Intent[] found = {null};
        awaitTrue(() -> {
            // The found[0] == null test stops draining at the first match, so later intents stay
            // queued for the next await.
            for (Intent intent; found[0] == null && (intent = broadcasts.poll()) != null; ) {
                found[0] = action.equals(intent.getAction()) ? intent : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Pairs over BLE as the connect screen does, then the camera asks for its Wi-Fi link. */
    private void connectCamera() throws Exception {
        // The shadow adapter must report Bluetooth enabled and on, so the app's Bluetooth code
        // sees a working adapter.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        // The name given here is the one later passed to service.findId.
        BleCameraPeer camera = BleCameraPeer.start("CAM_0042", "0C:1A:10:00:00:42");
        File folder = tmp.newFolder("DCIM");
        TestMedia.mp4WithTags(new File(folder, "DSC_0001.MP4"));
        int port;
        // Port 0 lets the system pick a free port. The probe socket closes at the end of the try
        // block so PtpIpCamera can bind that port.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        wifiCamera = new PtpIpCamera(folder, port);
        wifiCamera.start();
        // Points the app's connect code at the port the Wi-Fi camera listens on.
        UuidConnectThread.cameraPort = port;
        // The Wi-Fi shadow reports the BLE peer's SSID, so the app treats the phone as joined to
        // the camera's network.
        ShadowCameraWifi.ssid = camera.ssid;
        // The receiver is registered before any service call, so neither broadcast can be sent
        // before it listens.
        IntentFilter filter = new IntentFilter("act_service_notify_camera_list");
        filter.addAction("act_service_res_connect_camera_connect");
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
        ILSBackgroundService service = ((LSApplication) RuntimeEnvironment.getApplication()).backgroundService;
        camera.advertise(null);
        service.getSignalStrength();
        await("act_service_notify_camera_list");
        // Uses the same name the peer was started with.
        service.findId("CAM_0042");
        await("act_service_res_connect_camera_connect");
        // Auto import is set to 1 before auto mode is switched on.
        new com.belvelia.snapbridge.cmruact.util.PreferencesStore(RuntimeEnvironment.getApplication(), "act_admiral").edit()
                .putInt("act_key_auto_import_picture", 1).apply();
        service.setAutoMode(true);
        camera.request(0x100);
        // Waits for connection state 3 with the service not active. An exception from either call
        // counts as not yet.
        awaitTrue(() -> {
            try {
                return service.getConnectionState() == 3 && !service.isActive();
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void playsTheMovieTheCameraStreams() throws Exception {
        host.launch();
        host.tap("Agree");
        connectCamera();
        // The name matches the MP4 written in connectCamera. The info string is shown on the
        // screen, as the next assertion checks.
        host.top().startActivity(new Intent(host.top(), CW2_3PickOutImgTransMoviePreviewActivity.class)
                .putExtra("MOVIE_360_ID", 0x01000002).putExtra("MOVIE_360_NAME", "DSC_0001.MP4")
                .putExtra("MOVIE_360_INFO", "2026/01/01 12:00:00"));
        host.settle();
        CW2_3PickOutImgTransMoviePreviewActivity preview = (CW2_3PickOutImgTransMoviePreviewActivity) host.top();
        assertTrue(host.texts().contains("2026/01/01 12:00:00"));

        // the movie's frames come over UDP and show, to its end (2 s), where it stops
        awaitTrue(() -> ((ImageView) preview.findViewById(R.id.movie_frame)).getDrawable() instanceof BitmapDrawable);
        // "00:02" is the 2-second length of the movie.
        assertTrue(host.texts().contains("00:02"));
        awaitTrue(() -> preview.seekBar.getProgress() == 100 && preview.playState == 1);
        // The last wait is for 0x9604. By then 0x9605 and 0x9601 must already have been recorded,
        // so they are checked without waiting.
        awaitTrue(() -> received(0x9604));
        assertTrue(received(0x9605) && received(0x9601));
    }

    // Reads the camera's record of operations while holding the list's own monitor.
    private boolean received(int operation) {
        synchronized (wifiCamera.received) {
            return wifiCamera.received.contains(operation);
        }
    }
}
