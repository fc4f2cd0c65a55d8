package stubs.app;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.UuidConnectThread;
import com.belvelia.snapbridge.standin.PtpIpCamera;
import com.belvelia.snapbridge.stubs.ServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;

import stubs.ble.BleCameraPeer;
import stubs.ble.ShadowCameraBluetooth;
import stubs.ble.ShadowCameraGatt;
import stubs.media.ShadowMediaScanner;
import stubs.wifi.ShadowCameraWifi;

/**
 * The start command of the README, not a test: runs the app under Robolectric as a phone would
 * (AppHost), with the stand-ins of the camera (BLE peer "CAM_0001" advertising for pairing, and
 * PTP/IP on a loopback port serving the files of -Dapp.camera.folder, two small JPEGs by default)
 * and of the servers (act.server.url), and prints the screen shown. -Dapp.taps=Agree,... then
 * taps those texts in turn, as a user would; "back", "tab:N", "swipe<" / "swipe>", "wait:S"
 * (seconds) and "restart" (the phone switched off and on, the app started again) do the rest,
 * and "nfc" touches the phone to the NFC tag of CAM_0001 (as the first step, the tag starts the
 * app instead of its icon). -Dapp.cameras=N has N cameras advertising
 * (CAM_0001, CAM_0002, ...).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowHostContext.class, ShadowCameraGatt.class, ShadowCameraBluetooth.Adapter.class,
        ShadowCameraBluetooth.Device.class, ShadowCameraBluetooth.Socket.class, ShadowMediaScanner.class, ShadowCameraWifi.class})
public class StartApp {

    @Test
    public void run() throws Exception {
        final ServerStandIn server = new ServerStandIn(0);
        System.setProperty("act.server.url", server.url());
        final PtpIpCamera camera = new PtpIpCamera(cameraFolder(), freePort());
        UuidConnectThread.cameraPort = camera.port();
        camera.start();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        final BleCameraPeer peer = BleCameraPeer.start("CAM_0001", "0C:1A:10:00:00:01");
        peer.advertise(null);
        peer.camera = camera;
        for (int i = 2; i <= Integer.getInteger("app.cameras", 1); i++) {
            BleCameraPeer.start("CAM_000" + i, "0C:1A:10:00:00:0" + i).advertise(null);
        }
        ShadowCameraWifi.ssid = peer.ssid;

        AppHost host = new AppHost();
        try {
            final String taps = System.getProperty("app.taps", "");
            if (!taps.startsWith("nfc")) {
                host.launch();
                System.out.print(host.describe());
            }
            for (final String step : taps.split(",")) {
                if (step.isEmpty()) {
                    continue;
                } else if (step.equals("nfc")) {
                    host.touchTag(peer.device.getAddress());
                } else if (step.equals("back")) {
                    host.back();
                } else if (step.startsWith("tab:")) {
                    host.tapTab(Integer.parseInt(step.substring(4)));
                } else if (step.startsWith("wait:")) {
                    host.pass(Duration.ofSeconds(Integer.parseInt(step.substring(5))));
                } else if (step.equals("restart")) {
                    // the phone is switched off and on, and the app started again; the camera, paired, sends its reconnect advert
                    host.shutDown();
                    peer.advertise(peer.clientId);
                    host = new AppHost();
                    host.launch();
                } else if (step.startsWith("swipe")) {
                    host.swipe(step.endsWith("<"));
                } else {
                    host.tap(step);
                }
                System.out.print("-- " + step + "\n" + (host.top() == null ? "(no screen of the app shown)\n" : host.describe()));
            }
        } finally {
            host.shutDown();
            camera.close();
            server.stop();
        }
    }

    private static File cameraFolder() throws Exception {
        final String given = System.getProperty("app.camera.folder");
        if (given != null) {
            return new File(given);
        }
        final File folder = Files.createTempDirectory("DCIM").toFile();
        for (int i = 1; i <= 2; i++) {
            final byte[] jpeg = new byte[2000 * i];
            jpeg[0] = (byte) 0xFF;
            jpeg[1] = (byte) 0xD8;
            jpeg[jpeg.length - 2] = (byte) 0xFF;
            jpeg[jpeg.length - 1] = (byte) 0xD9;
            Files.write(new File(folder, "DSC_000" + i + ".JPG").toPath(), jpeg);
        }
        return folder;
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
