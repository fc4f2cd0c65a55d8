package com.belvelia.snapbridge.cmruact.ui.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.belvelia.snapbridge.cmruact.communication.camera.ble.GattUuids;
import com.belvelia.snapbridge.cmruact.util.PreferencesStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import stubs.ble.BleCameraPeer;
import stubs.ble.ShadowCameraGatt;

/** The background service's jobs, through its binder, as the screens use it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCameraGatt.class)
public class LSBackgroundServiceTest {
    private static final String NAME = "CAM_0042";

    private ServiceController<LSBackgroundService> controller;
    private LSBackgroundService service;
    private ILSBackgroundService binder;
    private BleCameraPeer camera;
    private final LinkedBlockingQueue<Intent> broadcasts = new LinkedBlockingQueue<>();

    @Before
    public void setUp() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        camera = BleCameraPeer.start(NAME, "0C:1A:10:00:00:42");
        controller = Robolectric.buildService(LSBackgroundService.class).create();
        service = controller.get();
        binder = ILSBackgroundService.Stub.asInterface(service.onBind(new Intent()));
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"act_service_notify_camera_list", "act_service_res_connect_camera_connect",
                "act_service_res_start_camera_connect_list", "act_service_notify_camera_connect",
                "act_service_notify_ble_auto_connect_end"}) {
            filter.addAction(action);
        }
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /** Runs the main looper until a broadcast of this action arrives. */
    private Intent await(String action) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent; (intent = broadcasts.poll()) != null; ) {
                if (action.equals(intent.getAction())) {
                    return intent;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + action);
    }

    /** Pairs the camera as the connect screen does: camera list, then connect by name. */
    private void pair() throws Exception {
        camera.advertise(null);
        assertEquals(20001, binder.getSignalStrength());
        List<String> names = (List<String>) await("act_service_notify_camera_list").getSerializableExtra("act_service_key_camera_list");
        assertEquals(NAME, names.get(0));
        assertEquals(20001, binder.findId(NAME));
        assertEquals(0, await("act_service_res_connect_camera_connect").getIntExtra("act_service_key_ret", -1));
    }

    @Test
    public void pairsTheCameraOverBle() throws Exception {
        pair();
        assertTrue(camera.paired);
        assertEquals(1, binder.getConnectionState());
        assertEquals("BLE-CAM", binder.getLabel(2));
    }

    /** Waits, running the main looper, until the camera has a write on this characteristic. */
    private byte[] awaitWrite(java.util.UUID uuid) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            byte[] value = camera.written.get(uuid);
            if (value != null) {
                return value;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no write on " + uuid);
    }

    @Test
    public void sendsTimeAndPositionTheCameraAsksFor() throws Exception {
        PreferencesStore.Editor settings = new PreferencesStore(service, "act_admiral").edit();
        settings.putInt("act_key_sync_time_to_camera", 1).putInt("act_key_sync_position_to_camera", 1).apply();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        LocationManager locations = (LocationManager) service.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled("gps", true);
        pair();
        camera.written.clear();
        binder.setDebugMode(true);
        Location fix = new Location("gps");
        fix.setLatitude(35.5);
        fix.setLongitude(139.75);
        fix.setTime(System.currentTimeMillis());
        long end = System.currentTimeMillis() + 5000;
        while (service.bleManager.getGpsInfo() == null && System.currentTimeMillis() < end) {
            shadowOf(locations).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        camera.request(0x011);
        byte[] time = awaitWrite(GattUuids.CURRENT_TIME_CHARACTERISTIC);
        assertEquals(java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC")).get(java.util.Calendar.YEAR),
                java.nio.ByteBuffer.wrap(time).order(java.nio.ByteOrder.LITTLE_ENDIAN).getShort());
        byte[] position = awaitWrite(GattUuids.LOCATION_INFORMATION_CHARACTERISTIC);
        assertEquals('N', position[2]);
        assertEquals(35, position[3]);
    }

    @Test
    public void reconnectsThePairedCameraByItself() throws Exception {
        pair();
        binder.getHash(NAME);
        binder.putLongSetting(NAME, System.currentTimeMillis());
        binder.setAutoMode(true);
        camera.advertise(camera.clientId);
        binder.setLevel(1);
        assertEquals(0, await("act_service_notify_ble_auto_connect_end").getIntExtra("act_service_key_ret", -1));
        assertTrue(camera.paired);
    }
}
