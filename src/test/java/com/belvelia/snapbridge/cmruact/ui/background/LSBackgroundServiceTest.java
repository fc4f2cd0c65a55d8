/*
 * Drives LSBackgroundService through its binder the way the app's screens do, against a BLE camera
 * peer, a PTP/IP camera serving JPEGs from a temporary DCIM folder, and a local HTTP server.
 * Results come back as broadcasts, which the receiver registered in setUp puts on a queue. The
 * await helpers run the main looper while they poll that queue or a condition, because the
 * service's worker threads post their work back to the main thread. Static state shared across
 * tests is set per test and reset in tearDown: the session flag, the camera port, the Wi-Fi SSID
 * and the server URL property.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.MediaStore;

import com.belvelia.snapbridge.cmru.communication.server.nis.upload.UploadItem;
import com.belvelia.snapbridge.cmruact.TestMedia;
import com.belvelia.snapbridge.cmruact.communication.camera.ble.GattUuids;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.SessionHolder;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.UuidConnectThread;
import com.belvelia.snapbridge.cmruact.communication.camera.wifi.NkLWiFiHelperService;
import com.belvelia.snapbridge.cmruact.ui.common.ImageFileManager;
import com.belvelia.snapbridge.cmruact.ui.common.TransferSettings;
import com.belvelia.snapbridge.cmruact.util.PreferencesStore;
import com.belvelia.snapbridge.standin.PtpIpCamera;
import com.belvelia.snapbridge.stubs.ServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import stubs.ble.BleCameraPeer;
import stubs.ble.ShadowCameraGatt;
import stubs.media.MediaStoreStandIn;
import stubs.media.ShadowMediaScanner;
import stubs.wifi.ShadowCameraWifi;

/** The background service's jobs, through its binder, as the screens use it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowCameraGatt.class, ShadowMediaScanner.class, ShadowCameraWifi.class})
public class LSBackgroundServiceTest {
    // The peer advertises this name; pair expects it first in the camera list and connects by it.
    private static final String NAME = "CAM_0042";

    private ServiceController<LSBackgroundService> controller;
    private LSBackgroundService service;
    private ILSBackgroundService binder;
    private BleCameraPeer camera;
    // Filled on the main thread by the receiver. await drains it and drops every action other than
    // the one it waits for, so a broadcast taken by one await is gone for later ones.
    private final LinkedBlockingQueue<Intent> broadcasts = new LinkedBlockingQueue<>();
    // Set only by the Wi-Fi tests; while it is non-null, tearDown ends the PTP link and idle plays
    // the helper's unbind.
    private PtpIpCamera wifiCamera;
    private ServiceController<NkLWiFiHelperService> wifiHelper;
    // Makes the helper's onUnbind run once, because the unbound-connection list stays non-empty on
    // later idles.
    private boolean helperUnbound;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        TestMedia.clearAppFolder();
        // the phone's media store, which its scanner fills
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        // Bluetooth is reported on before the service is created below.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        camera = BleCameraPeer.start(NAME, "0C:1A:10:00:00:42");
        // the system's part for the in-app Wi-Fi helper: its binder for whoever binds it
        wifiHelper = Robolectric.buildService(NkLWiFiHelperService.class);
        // Robolectric answers any bindService for the helper's component with this binder and does
        // not bind the helper on its own.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), NkLWiFiHelperService.class), wifiHelper.get().new NkLServiceBinder());
        // Only onCreate runs here; the test then gets the binder by calling onBind directly
        // instead of through bindService.
        controller = Robolectric.buildService(LSBackgroundService.class).create();
        service = controller.get();
        // For a binder from the same process, asInterface returns the Stub itself, so binder calls
        // run on the test thread.
        binder = ILSBackgroundService.Stub.asInterface(service.onBind(new Intent()));
        // a screen is up, as BaseActivity registers when it binds
        binder.registerCallback(new ILSBackgroundServiceCallback.Stub() {
            @Override
            public void onCode(int code) {
            }

            @Override
            public void onStep(int step) {
            }

            @Override
            public void onText(String text) {
            }
        });
        // Every action a test awaits must be listed here; otherwise its broadcast never reaches
        // the queue and await fails after 20 s.
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"act_service_notify_camera_list", "act_service_res_connect_camera_connect",
                "act_service_res_start_camera_connect_list", "act_service_notify_camera_connect",
                "act_service_notify_ble_auto_connect_end", "act_service_res_nis_signup_clm_user",
                "act_service_res_nis_signin_clm_user", "act_service_res_nis_upload_image",
                "act_service_res_nis_get_latest_firmware_info", "act_service_notify_auto_transfer_start",
                "act_service_notify_auto_transfer_all_comp", "act_service_notify_manual_transfer_one_comp",
                "act_service_notify_manual_transfer_all_comp", "act_service_notify_ptp_disconnect",
                "act_service_notify_auto_transfer_time_pass"}) {
            filter.addAction(action);
        }
        // Registered on the application, so onReceive runs only when the main looper is idled,
        // which every wait helper does.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDown() throws Exception {
        // Only the Wi-Fi tests leave a PTP link, so only they have to end it before the service is
        // destroyed.
        if (wifiCamera != null) {
            // the service ends its PTP link as a screen asks it to, and settles; then the camera goes
            if (SessionHolder.cameraLink.isConnected()) {
                // This isPaired call is what makes the service end the PTP link here; waiting for
                // the disconnect broadcast keeps the camera open until the link is down.
                binder.isPaired();
                await("act_service_notify_ptp_disconnect");
            }
            // The service must be idle before the camera closes, or a worker still in a request
            // would see the camera vanish.
            awaitTrue(() -> !service.isBusy());
            wifiCamera.close();
        }
        // destroy comes first, and each worker is then joined for at most 5 s; a join that times
        // out does not fail the test.
        controller.destroy();
        // no worker of this service may still bind or post into the next test
        LSBackgroundService ended = controller.get();
        for (Thread worker : new Thread[] {ended.bleManager, ended.ptpManager, ended.nisManager}) {
            worker.join(5000);
        }
        // Runs whatever the ended workers posted, so none of it runs in the next test.
        shadowOf(Looper.getMainLooper()).idle();
        // one session flag for every camera controller of this process
        BackgroundCameraController.sessionOpened = false;
        // Cleared so a test without a server never reaches one stopped by an earlier test.
        System.clearProperty("act.server.url");
    }

    /** Runs the main looper, and plays the system's part when the service unbinds the Wi-Fi helper. */
    private void idle() {
        // The first time the shadow records an unbound connection in a Wi-Fi test, it is taken to
        // be the service unbinding the helper, and the helper's onUnbind is played once.
        shadowOf(Looper.getMainLooper()).idle();
        if (wifiCamera != null && !helperUnbound
                && !shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().isEmpty()) {
            helperUnbound = true;
            wifiHelper.get().onUnbind(new Intent(service, NkLWiFiHelperService.class));
        }
    }

    private static int ret(Intent intent) {
        // -1 if the response carries no result extra.
        return intent.getIntExtra("act_service_key_ret", -1);
    }

    /** Runs the main looper until a broadcast of this action arrives. */
    private Intent await(String action) throws InterruptedException {
        // Gives up after 20 s and throws AssertionError. Each pass drains the whole queue, and
        // non-matching broadcasts are dropped rather than put back.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            for (Intent intent; (intent = broadcasts.poll()) != null; ) {
                if (action.equals(intent.getAction())) {
                    return intent;
                }
            }
            // The sleep between passes lets the worker threads make progress.
            Thread.sleep(10);
        }
        throw new AssertionError("no " + action);
    }

    /** Pairs the camera as the connect screen does: camera list, then connect by name. */
    private void pair() throws Exception {
        // null advertises without a client id; the reconnect test passes the peer's clientId
        // instead.
        camera.advertise(null);
        // Starts the scan as the camera-list screen does; the result arrives later as the
        // camera-list broadcast.
        assertEquals(20001, binder.getSignalStrength());
        List<String> names = (List<String>) await("act_service_notify_camera_list").getSerializableExtra("act_service_key_camera_list");
        assertEquals(NAME, names.get(0));
        // Connecting by the listed name; success is the connect response with result 0.
        assertEquals(20001, binder.findId(NAME));
        assertEquals(0, await("act_service_res_connect_camera_connect").getIntExtra("act_service_key_ret", -1));
    }

    @Test
    public void pairsTheCameraOverBle() throws Exception {
        pair();
        assertTrue(camera.paired);
        // After BLE pairing the state reads 1; the Wi-Fi switch later raises it to 3.
        assertEquals(1, binder.getConnectionState());
        assertEquals("BLE-CAM", binder.getLabel(2));
    }

    /** Waits, running the main looper, until the camera has a write on this characteristic. */
    private byte[] awaitWrite(java.util.UUID uuid) throws InterruptedException {
        // Returns the first value present for the UUID, so callers clear written first or an
        // earlier write would match.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            byte[] value = camera.written.get(uuid);
            if (value != null) {
                return value;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no write on " + uuid);
    }

    @Test
    public void sendsTheTimeTheCameraAsksForAndThePhonesPositionOnceSyncIsOn() throws Exception {
        // The service reads its settings from the act_admiral preferences; time sync is turned on
        // here, before pairing.
        PreferencesStore.Editor settings = new PreferencesStore(service, "act_admiral").edit();
        settings.putInt("act_key_sync_time_to_camera", 1).apply();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        LocationManager locations = (LocationManager) service.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled("gps", true);
        pair();
        // Cleared after pairing so only writes caused by the request below count.
        camera.written.clear();
        // The peer's request leads the service to write the current time, which is awaited next.
        camera.request(0x001);
        byte[] time = awaitWrite(GattUuids.CURRENT_TIME_CHARACTERISTIC);
        // The first two bytes of the written value, read little-endian, must give the current year
        // in UTC.
        assertEquals(java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC")).get(java.util.Calendar.YEAR),
                java.nio.ByteBuffer.wrap(time).order(java.nio.ByteOrder.LITTLE_ENDIAN).getShort());
        // location sync turned on, as the settings screen tells the service; the phone's GPS has a fix
        settings.putInt("act_key_sync_position_to_camera", 1).apply();
        // This call tells the service the setting changed, as the settings screen does.
        binder.getSettingCode("act_key_sync_position_to_camera");
        Location fix = new Location("gps");
        // Traced to the bytes asserted below: 0.6586 × 60 ≈ 39.5159 minutes, written as 39, then
        // 51 and 59. In the same way 139.7454 gives 139, 44, 72 and 40.
        fix.setLatitude(35.6586);
        fix.setLongitude(139.7454);
        fix.setAltitude(150);
        fix.setTime(System.currentTimeMillis());
        // The position is simulated again on every pass because the service may begin listening
        // only after it handles the setting, and a position sent before that would be missed.
        awaitTrue(() -> {
            shadowOf(locations).simulateLocation(fix);
            return camera.written.containsKey(GattUuids.LOCATION_INFORMATION_CHARACTERISTIC);
        });
        // N 35 deg 39.5159', E 139 deg 44.7240', 150 m up
        assertArrayEquals(new byte[] {'N', 35, 39, 51, 59, 'E', (byte) 139, 44, 72, 40, 'P', 0, (byte) 150, 0},
                java.util.Arrays.copyOfRange(camera.written.get(GattUuids.LOCATION_INFORMATION_CHARACTERISTIC), 2, 16));
    }

    @Test
    public void signsInAndUploadsATransferredImage() throws Exception {
        // Port 0 lets the server take a free port; the service finds it through the act.server.url
        // property, which tearDown clears.
        ServerStandIn server = new ServerStandIn(0);
        System.setProperty("act.server.url", server.url());
        try {
            ClmSignUpParams account = new ClmSignUpParams();
            account.email = "ann@example.org";
            account.password = "secret";
            account.language = "ja";
            account.country = "JP";
            account.deviceLabel = "BLE-CAM";
            account.serialNumber = "00042";
            // A single keyed object goes through putValues, and the key selects which server
            // request is sent.
            assertEquals(20001, binder.putValues(Collections.singletonMap("act_NkLNISParameterSignUpClmUser", account)));
            assertEquals(0, ret(await("act_service_res_nis_signup_clm_user")));
            // Signs in with the account just created; the sign-in response must carry 0.
            assertEquals(20001, binder.login("ann@example.org", "secret"));
            assertEquals(0, ret(await("act_service_res_nis_signin_clm_user")));

            // an image the automatic transfer kept for upload
            new PreferencesStore(service, "act_admiral").edit().putInt("act_key_auto_upload_picture", 1).apply();
            // 5000 bytes beginning with the JPEG start marker FF D8.
            byte[] jpeg = new byte[5000];
            jpeg[0] = (byte) 0xFF;
            jpeg[1] = (byte) 0xD8;
            ImageFileManager files = new ImageFileManager();
            files.initialize(service);
            TransferSettings record = new TransferSettings();
            record.lastFileName = "DSC_0001.JPG";
            record.imageSize = TransferSettings.ImageSize.NKL_ORI_JPEG;
            assertTrue(files.saveImageData(record, jpeg));
            String path = null;
            // Polls for up to 5 s. If the path never appears it stays null, and new File(null)
            // below throws NullPointerException.
            for (long end = System.currentTimeMillis() + 5000; path == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
                idle();
                path = files.getImageFilePath();
            }
            File file = new File(path);

            UploadItem item = new UploadItem(file, file.getName(), (int) file.length(), "-", "-", false);
            assertEquals(20001, binder.putValues(Collections.singletonMap("NkLNisApiItemInfo", item)));
            assertEquals(0, ret(await("act_service_res_nis_upload_image")));
            // The server keeps uploads by account and file name; the bytes must match exactly.
            assertArrayEquals(jpeg, server.uploads("ann@example.org").get(file.getName()));
            assertEquals(null, files.getImageFilePath());
        } finally {
            server.stop();
        }
    }

    @Test
    public void findsNewerFirmwareForTheCamera() throws Exception {
        ServerStandIn server = new ServerStandIn(0);
        System.setProperty("act.server.url", server.url());
        try {
            // The server publishes 1.20 while the request lists 1.00, so one newer firmware is
            // expected and counted as not yet read.
            server.publishFirmware("BLE-CAM", "Stand-in camera", "1.20", "http://127.0.0.1/fw/ble-cam.bin", "2024-05-01");
            BleDeviceHolder request = new BleDeviceHolder();
            request.info = new BleState("App", "1.0", "en", "Android", "15", "en_US");
            request.entries = new CameraEntry[] {new CameraEntry("BLE-CAM", "", "1.00", "")};
            assertEquals(20001, binder.putValues(Collections.singletonMap("act_NkLNISParameterGetLatestFirmwareInfo", request)));
            Intent result = await("act_service_res_nis_get_latest_firmware_info");
            assertEquals(1, result.getIntExtra("act_service_key_not_yet_read_count", -1));
            ModelInfo[] firmware = (ModelInfo[]) result.getSerializableExtra("act_service_key_firmware_info");
            assertEquals("BLE-CAM 1.20", firmware[0].name + " " + firmware[0].firmware);
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper until the thread waits (a worker blocked on an event it asked for). */
    private void awaitWaiting(Thread thread) throws InterruptedException {
        // WAITING, unlike TIMED_WAITING or BLOCKED, means the worker is parked in an untimed wait.
        // Each step that answers it is taken only then, so the answer cannot come before the
        // worker waits.
        for (long end = System.currentTimeMillis() + 20000; thread.getState() != Thread.State.WAITING; Thread.sleep(10)) {
            assertTrue(System.currentTimeMillis() < end);
            idle();
        }
    }

    /** The system's part for the in-app Wi-Fi helper: created when started, bound when bound. */
    private void serveWifiHelper() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Keeps the helper's start intent, which is passed to onBind at the end.
        Intent started = null;
        for (long end = System.currentTimeMillis() + 20000; started == null; Thread.sleep(10)) {
            assertTrue(System.currentTimeMillis() < end);
            idle();
            started = app.getNextStartedService();
        }
        // The helper is created only after the PTP worker waits on the start.
        awaitWaiting(service.ptpManager);
        wifiHelper.create();
        // The service's bindService is answered with the binder registered in setUp; this loop
        // waits until that bind is recorded.
        for (long end = System.currentTimeMillis() + 20000; app.getBoundServiceConnections().isEmpty(); Thread.sleep(10)) {
            assertTrue(System.currentTimeMillis() < end);
            idle();
        }
        awaitWaiting(service.ptpManager);
        // Binding after the worker waits again lets the worker see the bind it is waiting for.
        wifiHelper.get().onBind(started);
    }

    /** The camera's Wi-Fi: the PTP/IP stand-in serving two images, its access point joinable. */
    private void startWifiCamera() throws Exception {
        java.io.File folder = tmp.newFolder("DCIM");
        for (int i = 1; i <= 2; i++) {
            // The files are 3000 and 6000 bytes, each starting FF D8 and ending in its own index,
            // so the copies compared after transfer can be told apart.
            byte[] jpeg = new byte[3000 * i];
            jpeg[0] = (byte) 0xFF;
            jpeg[1] = (byte) 0xD8;
            jpeg[jpeg.length - 1] = (byte) i;
            Files.write(new File(folder, "DSC_000" + i + ".JPG").toPath(), jpeg);
        }
        // Binding port 0 and closing the socket yields a free port number for the camera to listen
        // on.
        java.net.ServerSocket probe = new java.net.ServerSocket(0);
        int port = probe.getLocalPort();
        probe.close();
        wifiCamera = new PtpIpCamera(folder, port);
        wifiCamera.start();
        // Static: the service's PTP connection goes to this port, and the shadowed Wi-Fi reports
        // the peer's SSID as joinable.
        UuidConnectThread.cameraPort = port;
        ShadowCameraWifi.ssid = camera.ssid;
        serveWifiHelper();
    }

    /** Runs the main looper until the condition holds. */
    private void awaitTrue(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // The cap is 30 s, longer than await's 20 s.
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue(System.currentTimeMillis() < end);
            idle();
        }
    }

    private boolean cameraGot(int operation) {
        // Locked because the camera's threads add to received; a test holding this lock also
        // stalls the camera.
        synchronized (wifiCamera.received) {
            return wifiCamera.received.contains(operation);
        }
    }

    /** Pairs over BLE, then the camera asks for its Wi-Fi link and the service opens a PTP session on it. */
    private void switchToWifi() throws Exception {
        // Reports 500,000 of 1,000,000 blocks free; the no-room test lowers this after switching.
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
        new PreferencesStore(service, "act_admiral").edit().putInt("act_key_auto_import_picture", 1).apply();
        startWifiCamera();
        pair();
        // Auto mode on, and then the peer's request leads the service to open the Wi-Fi link.
        binder.setAutoMode(true);
        camera.request(0x100);
        // the automatic import asks the camera for the images it has not sent yet, then settles
        awaitTrue(() -> cameraGot(0x9521) && !service.isBusy());
        // The state goes from 1 after BLE pairing to 3 once the PTP session is up.
        assertEquals(3, binder.getConnectionState());
    }

    @Test
    public void switchesToWifiWhenTheCameraAsksAndStartsTheImport() throws Exception {
        switchToWifi();
        assertTrue(cameraGot(0x1002));
    }

    @Test
    public void autoTransfersTheCamerasNewImagesIntoStorageAndTheImageTable() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        // the application's default: images come at the camera's small size
        new PreferencesStore(service, "act_admiral").edit().putInt("act_key_auto_import_picture_size", 1).apply();
        switchToWifi();
        // firstCount counts the images saved, which here are both files.
        ProgressCounts counts = (ProgressCounts) await("act_service_notify_auto_transfer_all_comp").getSerializableExtra("act_service_key_transfer_prog");
        assertEquals(2, counts.firstCount);
        ImageFileManager files = new ImageFileManager();
        files.initialize(service);
        for (String name : new String[] {"DSC_0001.JPG", "DSC_0002.JPG"}) {
            assertArrayEquals(Files.readAllBytes(new File(tmp.getRoot(), "DCIM/" + name).toPath()),
                    Files.readAllBytes(new File(TransferSettings.appDirectory, name).toPath()));
            // The image-table rows can appear after the files are written, so they are awaited
            // rather than checked at once.
            awaitTrue(() -> files.getImageInfoByName(TransferSettings.appDirectory, name) != null);
            assertEquals(TransferSettings.TransferMode.NKL_AUTO, files.getImageInfoByName(TransferSettings.appDirectory, name).transferMode);
        }
        assertTrue(cameraGot(0x9520) && cameraGot(0x9522));
    }

    @Test
    public void transfersChosenImagesIntoStorageAndTheImageTable() throws Exception {
        switchToWifi();
        // The handle 0x01000003 stands for the second file, DSC_0002.JPG, as the saved-file check
        // below expects.
        binder.requestTransfer(Collections.singletonList(new com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder(0x01000003)), 0, false);
        Intent done = await("act_service_notify_manual_transfer_all_comp");
        assertEquals(1, ((ProgressCounts) done.getSerializableExtra("act_service_key_transfer_prog")).firstCount);
        File saved = new File(TransferSettings.appDirectory, "DSC_0002.JPG");
        assertArrayEquals(Files.readAllBytes(new File(tmp.getRoot(), "DCIM/DSC_0002.JPG").toPath()), Files.readAllBytes(saved.toPath()));
        ImageFileManager files = new ImageFileManager();
        files.initialize(service);
        awaitTrue(() -> files.getImageInfoByName(TransferSettings.appDirectory, "DSC_0002.JPG") != null);
        assertEquals(TransferSettings.TransferMode.NKL_MANUAL, files.getImageInfoByName(TransferSettings.appDirectory, "DSC_0002.JPG").transferMode);
    }

    @Test
    public void aCameraLostMidTransferEndsTheTransferAndFreesTheService() throws Exception {
        switchToWifi();
        // Holding the lock keeps the camera from handling the request, so the service is still
        // busy when the camera closes.
        synchronized (wifiCamera.received) {
            // the camera stalls on the transfer's first request, then goes away
            binder.requestTransfer(Collections.singletonList(new com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder(0x01000002)), 0, false);
            assertTrue(service.isBusy());
            wifiCamera.close();
        }
        await("act_service_notify_ptp_disconnect");
        awaitTrue(() -> !service.isBusy());
        // The BLE link survives the loss, so the state falls back to 1.
        assertEquals(1, binder.getConnectionState());
        assertTrue(!new File(TransferSettings.appDirectory, "DSC_0001.JPG").exists());
    }

    @Test
    public void noRoomForTheImageCountsItFailedAndSavesNothing() throws Exception {
        switchToWifi();
        // 20 MB free: an image must leave 100 MB
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 10000, 5000, 5000);
        // With this little space, the check fails before any data is asked for: the image counts
        // in secondCount, no file is written, and neither operation below reaches the camera.
        binder.requestTransfer(Collections.singletonList(new com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder(0x01000002)), 0, false);
        ProgressCounts counts = (ProgressCounts) await("act_service_notify_manual_transfer_all_comp").getSerializableExtra("act_service_key_transfer_prog");
        assertEquals(0, counts.firstCount);
        assertEquals(1, counts.secondCount);
        assertTrue(!new File(TransferSettings.appDirectory, "DSC_0001.JPG").exists());
        assertTrue(!cameraGot(0x1009) && !cameraGot(0x101B));
    }

    @Test
    public void aServerRequestWhileAnotherRunsIsRefused() throws Exception {
        ServerStandIn server = new ServerStandIn(0);
        System.setProperty("act.server.url", server.url());
        try {
            server.addImageStoreAccount("bob@example.org", "pw");
            // No account exists for ann, so this sign-in fails, but it is still running when the
            // next call asks.
            assertEquals(20001, binder.login("ann@example.org", "secret"));
            // A second server request while one runs returns 20002; after the first is answered
            // the same call returns 20001.
            assertEquals(20002, binder.getLength("bob@example.org"));
            // the first is answered (no such account), then the service takes requests again
            assertTrue(ret(await("act_service_res_nis_signin_clm_user")) != 0);
            assertEquals(20001, binder.getLength("bob@example.org"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void theAutoTransferAlarmReachesTheApplication() throws Exception {
        // The alarm's message carries its type in BroadcastType and must reach the receiver under
        // that action.
        service.sendBroadcast(new Intent("act_service_action_message")
                .putExtra("BroadcastType", "act_service_notify_auto_transfer_time_pass"));
        await("act_service_notify_auto_transfer_time_pass");
    }

    @Test
    public void destroyEndsTheWorkerThreads() throws Exception {
        // After destroy, each worker must have ended within 5 s.
        controller.destroy();
        for (Thread worker : new Thread[] {service.bleManager, service.ptpManager, service.nisManager}) {
            worker.join(5000);
            assertTrue(!worker.isAlive());
        }
        // A fresh controller gives tearDown's destroy and joins a live service to act on.
        controller = Robolectric.buildService(LSBackgroundService.class).create();
    }

    @Test
    public void reconnectsThePairedCameraByItself() throws Exception {
        pair();
        // These calls, in this order, set the service up to reconnect the paired name by itself;
        // the peer then advertises its client id, and the end broadcast must carry 0.
        binder.getHash(NAME);
        binder.putLongSetting(NAME, System.currentTimeMillis());
        binder.setAutoMode(true);
        camera.advertise(camera.clientId);
        binder.setLevel(1);
        assertEquals(0, await("act_service_notify_ble_auto_connect_end").getIntExtra("act_service_key_ret", -1));
        assertTrue(camera.paired);
    }
}
