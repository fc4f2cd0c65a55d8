/*
 * Drives CameraLinkApi21 through scanning, connecting, pairing and GATT reads and writes against a
 * BleCameraPeer, which the link reaches through the ShadowCameraGatt shadow. The link reports its
 * events through the Events callback as short strings, and each test blocks on Events.await until
 * the string it expects arrives. connect() must run before pair(), and pair() must run before any
 * read that needs the agreed key. pair() computes each authentication step with SecurityContext's
 * jniLsSec and moves the messages with exchange(), which writes one frame and then waits for the
 * notification on id 0 before it reads the reply. setUp gives every test a new peer and a new
 * link.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.belvelia.LsSec.jniLsSec;
import com.belvelia.snapbridge.cmruact.security.SecurityContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.ble.BleCameraPeer;
import stubs.ble.ShadowCameraGatt;

/** The BLE camera link and SecurityContext against the stand-in camera, as the background service drives them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCameraGatt.class)
public class BleCameraLinkTest {
    /**
     * The peer advertises under this name, and the scan tests and the device-name read (id 22)
     * compare against it.
     */
    private static final String NAME = "CAM_0042";
    /**
     * Eight bytes, the same size as the nonce. It is sent as the second block of message 1 and
     * passed to GenerateKey, and after pairing the peer's stored clientId must equal it.
     */
    private static final byte[] CLIENT_ID = {0x21, 0x43, 0x65, (byte) 0x87, 0x12, 0x34, 0x56, 0};

    /**
     * A single queue for the whole test, so an event that arrives before await is called is kept
     * until it is polled.
     */
    private final Events events = new Events();
    private BleCameraPeer camera;
    private CameraLinkApi21 link;

    @Before
    public void setUp() {
        // The shadowed default adapter must report enabled and STATE_ON, or the link has no
        // adapter state to scan with.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        // A new peer for every test, so flags such as wrongResponse and the written map start
        // empty.
        camera = BleCameraPeer.start(NAME, "0C:1A:10:00:00:42");
        link = new CameraLinkApi21(RuntimeEnvironment.getApplication(), events);
    }

    @Test
    public void scanListsTheCameraByName() throws Exception {
        // Advertising without a client id matches the scan that setClientId(null, false) starts on
        // the next line.
        camera.advertise(null);
        link.setClientId(null, false);
        // onComplete puts "list" on the queue, so this returns once the scan result is ready for
        // getScannedNames.
        events.await("list");
        assertEquals(Collections.singletonList(NAME), link.getScannedNames());
    }

    @Test
    public void pairingAgreesOnAKeyThatOpensTheWifiSettings() throws Exception {
        connect();
        pair();
        assertTrue(camera.paired);
        assertArrayEquals(CLIENT_ID, camera.clientId);

        ByteBuffer read = ByteBuffer.allocate(512);
        assertEquals(0, link.readValue(4, read));
        // Characteristic 4 is parsed as CameraStatus, whose keyInfo.keyPart is deciphered below.
        CameraStatus config = new CameraStatus(read);
        assertTrue(config.powerOn);
        // a later init (as the Bluetooth transport does) drops the key; saving the context brings it back
        SecurityContext.getLsSec().init(3, false);
        // Without this restore, Decipher would run with the state left by init(3, false) and not
        // with the key that pairing agreed.
        SecurityContext.saveContext();
        byte[] ssid = new byte[32];
        // The output length, 32, matches the ssid buffer, and 0 is the success result.
        assertEquals(0, SecurityContext.getLsSec().Decipher(config.keyInfo.keyPart, ssid, (char) 32, false));
        // The deciphered bytes are read up to their first zero, so a shorter SSID with a zero
        // after it still compares equal.
        assertEquals(camera.ssid, new NullTerminatedString(ByteBuffer.wrap(ssid)).text);
    }

    @Test
    public void aWrongCameraResponseFailsPairing() throws Exception {
        // With this flag set, the peer's type 2 reply cannot pass Stage3rd.
        camera.wrongResponse = true;
        connect();
        jniLsSec sec = SecurityContext.getLsSec();
        sec.init((int) System.currentTimeMillis(), false);
        byte[] nonce = new byte[8];
        assertEquals(0, sec.Stage1st(nonce));
        StatusFrame reply = exchange(1, nonce, CLIENT_ID);
        assertEquals(2, reply.type);
        // A nonzero Stage3rd result stops the test before message 3 is sent, so the peer never
        // reaches its paired state.
        assertNotEquals(0, sec.Stage3rd(reply.firstBlock, nonce, reply.secondBlock, new byte[8]));
        assertFalse(camera.paired);
    }

    @Test
    public void readsBatteryAndDeviceName() throws Exception {
        connect();
        pair();
        ByteBuffer battery = ByteBuffer.allocate(512);
        assertEquals(0, link.readValue(11, battery));
        assertEquals(76, new ByteField(battery).value);
        ByteBuffer name = ByteBuffer.allocate(512);
        assertEquals(0, link.readValue(22, name));
        assertEquals(NAME, new NullTerminatedString(name).text);
    }

    @Test
    public void controlPointNotificationIsAnsweredWithTimeAndLocation() throws Exception {
        connect();
        pair();
        // Sets off a control-point notification. The link then reports id 8 through onIdList,
        // which await matches as "ids [8]".
        camera.request(0x011);
        events.await("ids [8]");
        ByteBuffer read = ByteBuffer.allocate(512);
        assertEquals(0, link.readValue(8, read));
        ConnectionStatus requests = new ConnectionStatus(read);
        // The test expects both low and middle nibbles of the status read back to be 1 for the
        // 0x011 request.
        assertEquals(1, requests.lowNibble);
        assertEquals(1, requests.midNibble);

        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        TimeSyncCommand time = new TimeSyncCommand();
        time.year = (short) utc.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so January is sent as 1.
        time.month = (byte) (utc.get(Calendar.MONTH) + 1);
        time.day = (byte) utc.get(Calendar.DAY_OF_MONTH);
        assertEquals(0, link.writeCharacteristicValue(6, time.toBuffer()));
        GpsInfo fix = new GpsInfo();
        fix.latitudeRef = 'N';
        fix.latitudeDegrees = 35;
        fix.year = time.year;
        // Characteristic 7 carries the location payload built by locationPayload, with only
        // reference, degrees and year set.
        assertEquals(0, link.writeCharacteristicValue(7, locationPayload(fix)));
        // A default ConnectionStatus is written back to id 8. The last assertion expects it to
        // reach the peer as two zero bytes.
        assertEquals(0, link.writeCharacteristicValue(8, new ConnectionStatus().toBuffer()));

        // The time payload begins with the year as a little-endian short, so it is read back in
        // that byte order.
        ByteBuffer sentTime = ByteBuffer.wrap(camera.written.get(GattUuids.CURRENT_TIME_CHARACTERISTIC)).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(utc.get(Calendar.YEAR), sentTime.getShort());
        byte[] sentFix = camera.written.get(GattUuids.LOCATION_INFORMATION_CHARACTERISTIC);
        // Offsets 2 and 3 hold latitudeRef and latitudeDegrees, because the payload starts with a
        // 2-byte short.
        assertEquals('N', sentFix[2]);
        assertEquals(35, sentFix[3]);
        assertArrayEquals(new byte[2], camera.written.get(GattUuids.LSS_CONTROL_POINT_CHARACTERISTIC));
    }

    @Test
    public void disconnectTakesTheLinkDown() throws Exception {
        connect();
        assertEquals(3, link.getState());
        // getState already reads 4 when disconnect returns, while the matching "link 4" event
        // comes later through onErrorCode.
        assertEquals(0, link.disconnect());
        assertEquals(4, link.getState());
        events.await("link 4");
    }

    @Test
    public void reconnectByClientIdFindsTheCamera() throws Exception {
        // The peer advertises CLIENT_ID, and setClientId(CLIENT_ID, false) scans for it, so the
        // camera is found by id and listed under its name.
        camera.advertise(CLIENT_ID);
        link.setClientId(CLIENT_ID, false);
        events.await("list");
        assertEquals(Collections.singletonList(NAME), link.getScannedNames());
    }

    @Test
    public void aWriteByUuidReturnsSuccess() throws Exception {
        connect();
        pair();
        // A write addressed by UUID rather than by numeric id. The peer keys its written map by
        // the same UUID.
        assertEquals(0, link.writeValueByUuid(GattUuids.CONNECTION_ESTABLISHMENT_CHARACTERISTIC, ByteBuffer.wrap(new byte[] {1})));
        assertArrayEquals(new byte[] {1}, camera.written.get(GattUuids.CONNECTION_ESTABLISHMENT_CHARACTERISTIC));
    }

    /**
     * Scans, waits for the list, then connects by the scanned name. 0 is the success result of
     * connect.
     */
    private void connect() throws Exception {
        camera.advertise(null);
        link.setClientId(null, false);
        events.await("list");
        assertEquals(0, link.connect(NAME));
    }

    /** The four authentication messages, as ConnectHandler, AuthStage3Handler and KeyGenerationStage4 run them. */
    private void pair() throws Exception {
        // Each pairing re-seeds jniLsSec from the clock before Stage1st produces the 8-byte nonce.
        jniLsSec sec = SecurityContext.getLsSec();
        assertEquals(0, sec.init((int) System.currentTimeMillis(), false));
        byte[] nonce = new byte[8];
        assertEquals(0, sec.Stage1st(nonce));
        StatusFrame second = exchange(1, nonce, CLIENT_ID);
        assertEquals(2, second.type);
        byte[] answer = new byte[8];
        // Checks the camera's two blocks from the type 2 reply against the nonce and fills answer,
        // the 8 bytes sent as message 3.
        assertEquals(0, sec.Stage3rd(second.firstBlock, nonce, second.secondBlock, answer));
        StatusFrame fourth = exchange(3, nonce, answer);
        assertEquals(4, fourth.type);
        // The key comes from the second block of the type 4 reply together with CLIENT_ID.
        assertEquals(0, sec.GenerateKey(fourth.secondBlock, CLIENT_ID, false));
        // Saves nothing itself. Loading the context after GenerateKey is what lets later reads use
        // the agreed key.
        SecurityContext.loadContext();
    }

    private StatusFrame exchange(int type, byte[] first, byte[] second) throws Exception {
        // Frames are 17 bytes: one type byte, then two 8-byte blocks. For example, message 1 is
        // type 1, the nonce, then CLIENT_ID.
        assertEquals(0, link.writeValue(ByteBuffer.allocate(17).put((byte) type).put(first).put(second)));
        // The peer answers by notifying id 0, which arrives as "ids [0]". Only after that is the
        // reply read from id 0.
        events.await("ids [0]");
        ByteBuffer reply = ByteBuffer.allocate(512);
        assertEquals(0, link.readValue(0, reply));
        return new StatusFrame(reply);
    }

    /** The 41-byte LOCATION_INFORMATION payload as the sync-position step lays it out. */
    private static ByteBuffer locationPayload(GpsInfo g) {
        // Little-endian, so the 2-byte leading short and the char altitude are laid out low byte
        // first.
        ByteBuffer b = ByteBuffer.allocate(41).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 127);
        b.put(g.latitudeRef).put(g.latitudeDegrees).put(g.latitudeMinutes).put(g.latitudeSeconds).put(g.latitudeFraction);
        b.put(g.longitudeRef).put(g.longitudeDegrees).put(g.longitudeMinutes).put(g.longitudeSeconds).put(g.longitudeFraction);
        b.put(g.altitudeRef).put(g.satellites).putChar(g.altitude).putShort(g.year);
        b.put(g.month).put(g.day).put(g.hour).put(g.minute).put(g.second).put(g.centisecond).put(g.fixStatus);
        return b.put(g.mapDatum);
    }

    /** The link's events, in arrival order. */
    private static final class Events implements CameraCallback {
        /**
         * Unbounded and thread-safe, since the link calls back from its own threads while the test
         * thread polls.
         */
        private final BlockingQueue<String> queue = new LinkedBlockingQueue<>();

        @Override
        public void onComplete() {
            // onComplete is read as the end of a scan, which await and connect wait for as "list".
            queue.add("list");
        }

        @Override
        public void onErrorCode(int code) {
            queue.add("link " + code);
        }

        @Override
        public void onIdList(ArrayList<Integer> ids) {
            queue.add("ids " + ids);
        }

        @Override
        public void onUuid(UUID uuid) {
            queue.add("uuid " + uuid);
        }

        void await(String event) throws InterruptedException {
            // Starting from an empty string makes the loop poll at least once. Any non-matching
            // events on the way are dropped.
            for (String next = ""; !next.equals(event); ) {
                // Each poll waits up to 5 seconds, so a missing event fails with "no " plus its
                // name rather than hanging.
                next = queue.poll(5, TimeUnit.SECONDS);
                assertNotNull("no " + event, next);
            }
        }
    }
}
