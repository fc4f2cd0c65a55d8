/*
 * Checks the camera settings screens end to end: values are read from a PtpIpCamera over PTP, and
 * chosen values are written back. setUp starts that camera on a temporary folder, points
 * UuidConnectThread at its port and starts a BLE peer. openCameraSettings pairs through the
 * Connect flow and has the background service bring up the network. It waits for the service to
 * allow the operation, then starts T2_5ConnectCameraSettingActivity by intent. Each test navigates
 * from there and checks both the screen and camera.setting.
 */
package com.belvelia.snapbridge.cmruact.ui.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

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
import java.nio.file.Files;
import java.time.Duration;

import stubs.app.AppHost;
import stubs.app.ShadowHostContext;
import stubs.ble.BleCameraPeer;
import stubs.ble.ShadowCameraBluetooth;
import stubs.ble.ShadowCameraGatt;
import stubs.media.ShadowMediaScanner;
import stubs.wifi.ShadowCameraWifi;

/**
 * The camera settings (T2_5 and below) against the camera's stand-ins: each read from the camera
 * over PTP, a choice written back. The camera is paired from the app's start and its Wi-Fi session
 * opened as the Camera tab's tile opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowHostContext.class, ShadowCameraGatt.class, ShadowCameraBluetooth.Adapter.class,
        ShadowCameraBluetooth.Device.class, ShadowMediaScanner.class, ShadowCameraWifi.class})
public class CameraSettingsTest {
    // A fresh temporary folder per test, removed by JUnit afterwards.
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final AppHost host = new AppHost();
    private PtpIpCamera camera;

    @Before
    public void setUp() throws Exception {
        // The camera's folder holds one six-byte file named DSC_0001.JPG.
        final File folder = tmp.newFolder("DCIM");
        Files.write(new File(folder, "DSC_0001.JPG").toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 0, 0, (byte) 0xFF, (byte) 0xD9});
        camera = new PtpIpCamera(folder, 0);
        camera.start();
        // A static field, set on every setUp so that the app's connect thread reaches this test's
        // camera port.
        UuidConnectThread.cameraPort = camera.port();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        final BleCameraPeer peer = BleCameraPeer.start("CAM_0001", "0C:1A:10:00:00:01");
        peer.advertise(null);
        // The Wi-Fi shadow reports the peer's SSID.
        ShadowCameraWifi.ssid = peer.ssid;
    }

    @After
    public void tearDown() throws Exception {
        host.shutDown();
        // The host is shut down before the camera is closed.
        camera.close();
    }

    /** Pairs the camera, opens its Wi-Fi session (the PTP service stopped, then Wi-Fi), and opens the camera settings. */
    private void openCameraSettings() throws Exception {
        host.launch();
        host.tap("Agree");
        host.tap("Connect");
        host.tap("KeyMission 360");
        host.tap("Next");
        host.tap("CAM_0001");
        host.pass(Duration.ofSeconds(3));
        host.tap("Not now");
        final ILSBackgroundService service = ((LSApplication) RuntimeEnvironment.getApplication()).backgroundService;
        // After setOptions(true, true), the service's limit must read 20001.
        service.setOptions(true, true);
        assertEquals(20001, service.getLimit());
        // One second for the network to come up; it must be available by then.
        host.pass(Duration.ofSeconds(1));
        assertTrue(service.isNetworkAvailable());
        // Polls up to 30 one-second passes for operation 41 to be allowed; if it never is, the
        // loop just ends and the screen is opened anyway, leaving awaitText to fail.
        for (int i = 0; i < 30 && !service.isOperationAllowed(41); i++) {
            host.pass(Duration.ofSeconds(1));
        }
        // T2_5 is started by intent from the activity in front rather than by a tile; settle
        // brings it to the front.
        host.top().startActivity(new Intent(host.top(), T2_5ConnectCameraSettingActivity.class));
        host.settle();
        assertTrue(host.top() instanceof T2_5ConnectCameraSettingActivity);
        // The screen counts as loaded once Off is shown.
        awaitText("Off");
    }

    /** Lets time pass until the screen in front shows this text (what it reads from the camera). */
    private void awaitText(final String text) throws InterruptedException {
        // Up to 20 one-second passes; the final assert carries host.describe(), so a failure shows
        // what was on screen.
        for (int i = 0; i < 20 && !host.texts().contains(text); i++) {
            host.pass(Duration.ofSeconds(1));
        }
        assertTrue(host.describe(), host.texts().contains(text));
    }

    /** A radio list reads the camera's value, and a tapped value is written to the camera. */
    @Test
    public void operationSoundIsReadAndWrittenThroughItsRadioList() throws Exception {
        openCameraSettings();
        host.tap("Operation sound");
        assertTrue(host.top() instanceof T3_4ButtonSoundSettingActivity);
        awaitText("On");
        // Before the tap, the camera's value must show as Off.
        assertTrue(radio("Off").isChecked());
        assertFalse(radio("On").isChecked());

        host.tap("On");
        // Two seconds for the write to reach the camera.
        host.pass(Duration.ofSeconds(2));

        // This resolves to assertEquals(Object, Object) with a boxed Integer 1, so the camera must
        // hold an Integer; a Long or a String would fail.
        assertEquals(1, camera.setting(0xD320));
        host.back();
        assertTrue(host.top() instanceof T2_5ConnectCameraSettingActivity);
        // The summary on T2_5 must then show On.
        awaitText("On");
    }

    /** The radio button of the row showing this text. */
    private RadioButton radio(final String text) {
        // Rows are matched on their R.id.radio_row_text; contentEquals compares the CharSequence
        // from getText by content, so spanned text also matches.
        final android.view.ViewGroup list = (android.view.ViewGroup) host.top().findViewById(R.id.radio_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            final android.view.View row = list.getChildAt(i);
            if (text.contentEquals(((android.widget.TextView) row.findViewById(R.id.radio_row_text)).getText())) {
                return (RadioButton) row.findViewById(R.id.radio_row_button);
            }
        }
        // A missing row fails the test here rather than returning null.
        throw new AssertionError("no row " + text);
    }

    /** The SSID screen refuses an empty SSID (nothing is sent) and writes a valid one to the camera. */
    @Test
    public void anEmptySsidIsRefusedAndAValidOneWritten() throws Exception {
        openCameraSettings();
        host.tap("Network");
        host.tap("Wi-Fi");
        host.tap("Wi-Fi connection settings");
        // The current SSID must be shown before editing.
        awaitText("STANDIN-CAM-0042");
        host.tap("SSID");
        assertTrue(host.top() instanceof T6_2WifiSsidSettingActivity);
        final EditText ssid = (EditText) host.top().findViewById(R.id.ssid_et);

        ssid.setText("");
        host.tap("OK");

        // The empty SSID is refused with a message, the screen stays, and the camera keeps its old
        // SSID.
        assertTrue(host.texts().contains("The SSID must be 1 to 32 characters long."));
        assertTrue(host.top() instanceof T6_2WifiSsidSettingActivity);
        assertEquals("STANDIN-CAM-0042", camera.setting(0xD338));

        ssid.setText("TRAVEL-CAM");
        host.tap("OK");
        // Two seconds for the write; the camera then holds the new SSID and the app is back on
        // T5_7WifiSettingActivity.
        host.pass(Duration.ofSeconds(2));

        assertEquals("TRAVEL-CAM", camera.setting(0xD338));
        assertTrue(host.top() instanceof T5_7WifiSettingActivity);
    }
}
