package com.belvelia.snapbridge.cmruact.ui.connection.pairing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.belvelia.snapbridge.cmruact.ui.common.LSApplication;
import com.belvelia.snapbridge.cmruact.ui.connection.ConnectionTopActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import stubs.app.AppHost;
import stubs.app.ShadowHostContext;
import stubs.ble.BleCameraPeer;
import stubs.ble.ShadowCameraBluetooth;
import stubs.ble.ShadowCameraGatt;

/** Pairing as a user does it, from the Connection tab's Connect button, with the camera's BLE stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowHostContext.class, ShadowCameraGatt.class, ShadowCameraBluetooth.Adapter.class,
        ShadowCameraBluetooth.Device.class})
public class PairingTest {
    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.shutDown();
    }

    /** With the licence agreed, the camera's NFC tag and OK pair the camera, and the Connection tab shows it. */
    @Test
    public void nfcTagConnectsTheCamera() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        final BleCameraPeer camera = BleCameraPeer.start("CAM_0001", "0C:1A:10:00:00:01");
        camera.advertise(null);
        host.launch();
        host.tap("Agree");

        host.touchTag("0C:1A:10:00:00:01");
        host.tap("OK");
        host.pass(Duration.ofSeconds(3));
        host.tap("Not now");

        assertTrue(host.top() instanceof ConnectionTopActivity);
        assertTrue(camera.paired);
        assertEquals(1, ((LSApplication) RuntimeEnvironment.getApplication()).backgroundService.getConnectionState());
        assertTrue(host.texts().contains("BLE-CAM"));
    }

    /** Select camera, name, introduction: the camera is paired over BLE (and bonded), and the Connection tab shows it. */
    @Test
    public void connectButtonPairsTheCamera() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        final BleCameraPeer camera = BleCameraPeer.start("CAM_0001", "0C:1A:10:00:00:01");
        camera.advertise(null);
        host.launch();
        host.tap("Agree");

        host.tap("Connect");
        host.tap("KeyMission 170");
        assertTrue(host.top() instanceof PairingCameraNameActivity);
        host.tap("CAM_0001");
        assertTrue(host.top() instanceof PairingIntroductionActivity);
        host.tap("Start pairing");
        host.pass(Duration.ofSeconds(3));
        host.tap("Not now");

        assertTrue(host.top() instanceof ConnectionTopActivity);
        assertTrue(camera.paired);
        assertTrue(BluetoothAdapter.getDefaultAdapter().getBondedDevices().contains(camera.device));
        assertEquals(1, ((LSApplication) RuntimeEnvironment.getApplication()).backgroundService.getConnectionState());
        assertTrue(host.texts().contains("BLE-CAM"));
        assertTrue(host.texts().contains("76%"));
    }
}
