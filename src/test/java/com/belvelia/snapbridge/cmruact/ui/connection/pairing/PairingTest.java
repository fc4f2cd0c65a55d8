/*
 * Runs pairing the way a user does, against a BleCameraPeer: by NFC tag, by the Connect button's
 * screens, and by Connect followed by sign-up against a ServerStandIn. startWithCamera turns the
 * adapter on, makes the peer advertise for pairing, launches the app and agrees to the licence, so
 * every test starts from the same point. The first two tests check the screen in front, the peer's
 * paired flag and the background service's connection state. The sign-up test checks which terms
 * version the server recorded for the new account.
 */
package com.belvelia.snapbridge.cmruact.ui.connection.pairing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.webkit.WebView;
import android.widget.EditText;

import com.belvelia.snapbridge.cmruact.ui.common.LSApplication;
import com.belvelia.snapbridge.cmruact.ui.connection.ConnectionTopActivity;
import com.belvelia.snapbridge.cmruact.ui.etc.NkLUserRegistrationCompleteActivity;
import com.belvelia.snapbridge.cmruact.ui.etc.NkLUserRegistrationPasswordActivity;
import com.belvelia.snapbridge.sb360170.R;
import com.belvelia.snapbridge.stubs.ServerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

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
    // A fresh AppHost per test; tearDown shuts it down.
    private final AppHost host = new AppHost();
    // Set only by the sign-up test and null otherwise.
    private ServerStandIn server;

    @After
    public void tearDown() {
        host.shutDown();
        // The server is stopped and act.server.url cleared only when a server was started, so the
        // URL does not leak into later tests in the same JVM.
        if (server != null) {
            server.stop();
            System.clearProperty("act.server.url");
        }
    }

    /** A camera advertising for pairing, and the app started with its licence agreed. */
    private BleCameraPeer startWithCamera() {
        // The shadow adapter needs both the enabled flag and STATE_ON.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        final BleCameraPeer camera = BleCameraPeer.start("CAM_0001", "0C:1A:10:00:00:01");
        // A null advert is the pairing advert, as opposed to the reconnect advert carrying a
        // client id.
        camera.advertise(null);
        host.launch();
        host.tap("Agree");
        return camera;
    }

    /** With the licence agreed, the camera's NFC tag and OK pair the camera, and the Connection tab shows it. */
    @Test
    public void nfcTagConnectsTheCamera() throws Exception {
        final BleCameraPeer camera = startWithCamera();

        // The tag carries the same Bluetooth address the peer was started with.
        host.touchTag("0C:1A:10:00:00:01");
        host.tap("OK");
        // Three seconds of host time for pairing, then the follow-up dialog is dismissed.
        host.pass(Duration.ofSeconds(3));
        host.tap("Not now");

        assertTrue(host.top() instanceof ConnectionTopActivity);
        assertTrue(camera.paired);
        // Connection state 1 is the value both pairing paths must leave in the background service.
        assertEquals(1, ((LSApplication) RuntimeEnvironment.getApplication()).backgroundService.getConnectionState());
        assertTrue(host.texts().contains("BLE-CAM"));
    }

    /** Select camera, name, introduction: the camera is paired over BLE (and bonded), and the Connection tab shows it. */
    @Test
    public void connectButtonPairsTheCamera() throws Exception {
        final BleCameraPeer camera = startWithCamera();

        host.tap("Connect");
        host.tap("KeyMission 170");
        // The screen after each step is asserted, so a change in the flow's order fails at the
        // step where it happens.
        assertTrue(host.top() instanceof PairingCameraNameActivity);
        host.tap("CAM_0001");
        assertTrue(host.top() instanceof PairingIntroductionActivity);
        host.tap("Start pairing");
        host.pass(Duration.ofSeconds(3));
        host.tap("Not now");

        assertTrue(host.top() instanceof ConnectionTopActivity);
        assertTrue(camera.paired);
        // Pairing from the Connect button also bonds the device with the adapter.
        assertTrue(BluetoothAdapter.getDefaultAdapter().getBondedDevices().contains(camera.device));
        assertEquals(1, ((LSApplication) RuntimeEnvironment.getApplication()).backgroundService.getConnectionState());
        assertTrue(host.texts().contains("BLE-CAM"));
        // The model name and the battery percentage must both be on the Connection tab.
        assertTrue(host.texts().contains("76%"));
    }

    private void type(int id, String text) {
        ((EditText) host.top().findViewById(id)).setText(text);
    }

    private void menu(int id) {
        // Clicks the menu item on the activity in front, then settles so the screen it leads to is
        // in front for the next step.
        shadowOf(host.top()).clickMenuItem(id);
        host.settle();
    }

    /** Lets the app run until the condition holds (a server's reply has come in). */
    private void await(BooleanSupplier condition) {
        // The condition is checked first, so one already true returns without settling; otherwise
        // the deadline is checked and the host settles again, and after 10 seconds of wall-clock
        // time the assert fails with host.describe().
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); host.settle()) {
            assertTrue("timed out on " + host.describe(), System.currentTimeMillis() < end);
        }
    }

    /**
     * Sign-up right after pairing, whose firmware check is a server request: the terms come from
     * the server, and the new account agrees to their version.
     */
    @Test
    public void signUpRightAfterPairingAgreesToTheServersTerms() throws Exception {
        // Port 0; its URL is set as act.server.url before the app is launched.
        server = new ServerStandIn(0);
        System.setProperty("act.server.url", server.url());
        startWithCamera();
        host.tap("Connect");
        host.tap("KeyMission 360");
        // This pairing path has a Next step before the camera name.
        host.tap("Next");
        host.tap("CAM_0001");
        host.pass(Duration.ofSeconds(3));
        host.tap("Not now");

        host.tapTab(3);
        host.tap("Sign up or change account");
        // The terms page must be loaded with data that starts with version 2.1 from the server.
        WebView page = host.top().findViewById(R.id.webView_userPolicyContents);
        assertTrue(shadowOf(page).getLastLoadData().data.startsWith("Terms of service 2.1"));
        host.tap("Next");
        host.tap("Agree");
        type(R.id.editText_mailAddress, "new@example.org");
        menu(R.id.menu_common_send);
        // The address goes to the server, so the password screen is awaited rather than asserted.
        await(() -> host.top() instanceof NkLUserRegistrationPasswordActivity);
        type(R.id.editText_userRegistrationPassword, "secret-12");
        type(R.id.editText_userRegistrationConfirmPassword, "secret-12");
        menu(R.id.menu_common_next);
        type(R.id.editText_productModel, "BLE-CAM");
        type(R.id.editText_productSerial, "00042");
        menu(R.id.menu_common_send);
        // The product send is also a server round trip, so the completion screen is awaited.
        await(() -> host.top() instanceof NkLUserRegistrationCompleteActivity);

        // The server must have recorded 2.1 as the version the new account agreed to.
        assertEquals("2.1", server.agreedTerms("new@example.org"));
    }
}
