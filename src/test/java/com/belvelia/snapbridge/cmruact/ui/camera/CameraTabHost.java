package com.belvelia.snapbridge.cmruact.ui.camera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.belvelia.snapbridge.cmruact.TestMedia;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.UuidConnectThread;
import com.belvelia.snapbridge.cmruact.ui.common.LSApplication;
import com.belvelia.snapbridge.standin.PtpIpCamera;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.app.AppHost;
import stubs.ble.BleCameraPeer;
import stubs.wifi.ShadowCameraWifi;

/**
 * The app as a user runs it for the camera tab's jobs: started behind the licence, the camera
 * paired over BLE (the service's pairing, as the connection screens ask it), its Wi-Fi camera
 * (PTP/IP stand-in) serving two small JPEGs. Used with AppHost's shadows and ShadowCameraWifi.
 */
public final class CameraTabHost {
    public final AppHost host = new AppHost();
    public final File folder;
    public PtpIpCamera camera;

    public CameraTabHost() throws Exception {
        TestMedia.clearAppFolder();
        folder = Files.createTempDirectory("DCIM").toFile();
        for (int i = 1; i <= 2; i++) {
            final Bitmap picture = Bitmap.createBitmap(64 * i, 48, Bitmap.Config.ARGB_8888);
            picture.eraseColor(0xFF00A000 + i);
            try (FileOutputStream out = new FileOutputStream(new File(folder, "DSC_000" + i + ".JPG"))) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
    }

    /** Starts the app with the camera paired and in reach; the Camera tab in front. */
    public void startPaired() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        final BleCameraPeer peer = BleCameraPeer.start("CAM_0042", "0C:1A:10:00:00:42");
        final int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        camera = new PtpIpCamera(folder, port);
        camera.start();
        peer.camera = camera;
        UuidConnectThread.cameraPort = camera.port();
        ShadowCameraWifi.ssid = peer.ssid;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        host.launch();
        host.tap("Agree");
        final LSApplication app = (LSApplication) RuntimeEnvironment.getApplication();
        peer.advertise(null);
        app.backgroundService.getSignalStrength();
        await(() -> {
            try {
                return !app.backgroundService.getCameraNames().isEmpty();
            } catch (Exception e) {
                return false;
            }
        });
        app.backgroundService.findId(peer.name);
        await(() -> {
            try {
                return peer.paired && app.backgroundService.getConnectionState() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        host.tapTab(2);
    }

    /** Taps a tile of the Camera tab and agrees to connect; the tile's screen is then in front. */
    public void openTile(final String tile, final Class<?> screen) throws Exception {
        host.tap(tile);
        host.tap("OK");
        await(() -> screen.isInstance(host.top()));
    }

    /** Runs the app until the condition holds (20 s at most). */
    public void await(final BooleanSupplier condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(50)) {
            assertTrue(System.currentTimeMillis() < end);
            host.settle();
        }
    }

    public boolean cameraGot(final int operation) {
        synchronized (camera.received) {
            return camera.received.contains(operation);
        }
    }

    /** The views of this id shown on the screen in front. */
    public List<View> views(final int id) {
        final List<View> found = new ArrayList<>();
        collect(host.top().getWindow().getDecorView(), id, found);
        return found;
    }

    private static void collect(final View view, final int id, final List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    public void close() throws Exception {
        host.shutDown();
        if (camera != null) {
            camera.close();
        }
    }
}
