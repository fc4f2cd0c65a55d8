/*
 * Pairs a camera through the Connect flow against a BleCameraPeer backed by a PtpIpCamera, then
 * opens the Camera tab's two settings tiles and changes one remote setting. The peer's camera
 * field links the Bluetooth side to the same PtpIpCamera the test reads. A value written through
 * the screens can then be checked on the camera and again on screen.
 */
package com.belvelia.snapbridge.cmruact.ui.camera;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.belvelia.snapbridge.cmruact.ui.connection.T2_5ConnectCameraSettingActivity;
import com.belvelia.snapbridge.cmruact.ui.connection.T2_6RemoteSettingsActivity;
import com.belvelia.snapbridge.standin.PtpIpCamera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import stubs.app.ShadowHostContext;
import stubs.ble.BleCameraPeer;
import stubs.ble.ShadowCameraBluetooth;
import stubs.ble.ShadowCameraGatt;
import stubs.media.ShadowMediaScanner;
import stubs.wifi.ShadowCameraWifi;

/**
 * The Camera tab's settings tiles, as the start command runs them: the camera paired from the
 * Connect button, each tile connecting it over Bluetooth (RFCOMM) and opening its screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowHostContext.class, ShadowCameraGatt.class, ShadowCameraBluetooth.Adapter.class,
        ShadowCameraBluetooth.Device.class, ShadowCameraBluetooth.Socket.class, ShadowMediaScanner.class, ShadowCameraWifi.class})
public class SettingsTilesTest {
    private CameraTabHost app;

    @After
    public void tearDown() throws Exception {
        app.close();
    }

    /** Both tiles open their screens with the camera's values; a value chosen below the remote settings reaches the camera and is read back. */
    @Test
    public void settingsTilesOpenTheirScreens() throws Exception {
        // The host's camera is replaced before anything starts, so the peer and the assertions
        // share this PtpIpCamera.
        app = new CameraTabHost();
        app.camera = new PtpIpCamera(app.folder, 0);
        app.camera.start();
        // The shadow adapter is given both the enabled flag and STATE_ON.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        final BleCameraPeer peer = BleCameraPeer.start("CAM_0001", "0C:1A:10:00:00:01");
        peer.camera = app.camera;
        // A null advert is the pairing advert; the Wi-Fi shadow is given the peer's SSID.
        peer.advertise(null);
        ShadowCameraWifi.ssid = peer.ssid;
        app.host.launch();
        for (String step : new String[] {"Agree", "Connect", "KeyMission 360", "Next", "CAM_0001"}) {
            app.host.tap(step);
        }
        // Three seconds of host time for pairing to finish before the dialog that follows is
        // dismissed.
        app.host.pass(Duration.ofSeconds(3));
        app.host.tap("Not now");
        app.host.tapTab(2);

        app.host.tap("Camera settings");
        app.await(() -> app.host.top() instanceof T2_5ConnectCameraSettingActivity && app.host.texts().contains("Off"));
        app.host.back();
        app.host.tap("Remote settings");
        app.await(() -> app.host.top() instanceof T2_6RemoteSettingsActivity && app.host.texts().contains("Off"));
        app.host.tap("Remote Fn button");
        app.await(() -> app.host.texts().contains("Two level e: 1"));
        app.host.tap("Two level e: 1");
        // Integer.valueOf(1).equals returns false for null or a non-Integer value, so the wait
        // keeps polling until the write lands instead of throwing.
        app.await(() -> Integer.valueOf(1).equals(app.camera.setting(0xD34E)));
        app.host.back();
        // Back on the remote settings, the new value must show, read back from the camera.
        app.await(() -> app.host.top() instanceof T2_6RemoteSettingsActivity && app.host.texts().contains("Two level e: 1"));
    }
}
