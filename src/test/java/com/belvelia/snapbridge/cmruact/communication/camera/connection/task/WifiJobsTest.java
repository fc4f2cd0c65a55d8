/*
 * Runs the Wi-Fi jobs end to end against a PtpIpCamera server on localhost. startCamera writes two
 * JPEG files into a temporary DCIM folder and starts the camera on PORT. connect() points
 * Robolectric's DHCP info at loopback, creates a session and sends its results to the events queue
 * and its data to the data queue, then starts a UuidConnectThread. open() adds NKL_INIT, which
 * every test except the refused-init one needs before sending further commands through
 * CommandSender. After each test, disconnect() takes the link down and closes the camera, so the
 * next test can bind the same port.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.connection.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.DataPacket;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.RawDataBlock;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.SettingsPacket;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;
import com.belvelia.snapbridge.cmruact.communication.camera.records.CommandPayload;
import com.belvelia.snapbridge.cmruact.communication.camera.session.events.SessionListener;
import com.belvelia.snapbridge.standin.PtpIpCamera;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Wi-Fi jobs through the project's classes as BackgroundCameraController.connectWifi joins
 * them (UuidConnectThread, the PTP session, WifiChannel), against the PTP/IP stand-in camera.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiJobsTest {
    private static final int PORT = freePort();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PtpIpCamera camera;
    private CameraSession session;
    private final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
    private final BlockingQueue<Object[]> data = new LinkedBlockingQueue<>();

    private static int freePort() {
        // Binding port 0 makes the system choose a free port. The socket is closed at once and
        // only its number is kept.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Two small JPEG files; the second is larger than one 1 MiB GetPartialObject chunk. */
    private File[] startCamera() throws Exception {
        File folder = tmp.newFolder("DCIM");
        File[] files = {new File(folder, "DSC_0001.JPG"), new File(folder, "DSC_0002.JPG")};
        int[] sizes = {3000, 1_300_000};
        // A fixed seed gives the same file bytes on every run.
        Random random = new Random(1);
        for (int i = 0; i < 2; i++) {
            byte[] jpeg = new byte[sizes[i]];
            random.nextBytes(jpeg);
            // Sets the JPEG start marker FFD8 and end marker FFD9 around the random body. With
            // 1,300,000 bytes, the second file needs a 1,048,576-byte chunk plus one of 251,424.
            jpeg[0] = (byte) 0xFF; jpeg[1] = (byte) 0xD8; jpeg[sizes[i] - 2] = (byte) 0xFF; jpeg[sizes[i] - 1] = (byte) 0xD9;
            Files.write(files[i].toPath(), jpeg);
        }
        camera = new PtpIpCamera(folder, PORT);
        camera.start();
        return files;
    }

    /** UuidConnectThread to the address the DHCP info gives, as connectWifi does. */
    private int connect() throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.serverAddress = 0x0100007F;
        shadowOf(wifi).setDhcpInfo(dhcp);
        int ip = wifi.getDhcpInfo().serverAddress;
        String address = String.format(Locale.US, "%d.%d.%d.%d", ip & 0xFF, (ip >> 8) & 0xFF, (ip >> 16) & 0xFF, (ip >> 24) & 0xFF);

        // Called before the static createSession; its result is not kept.
        ConnectionManager.getInstance();
        session = ConnectionManager.createSession();
        session.listener = (type, result, obj) -> events.add(new Object[]{type, result, obj});
        // Responses go into the same queue with -1 as their result, so ok() never takes one for a
        // result of 1.
        session.responseCallback = (type, obj) -> events.add(new Object[]{type, -1, obj});
        session.cameraInfo = new SessionListener() {
            // Blocks pass through unchanged. dispatch and sendTo feed the data queue, and sendTo
            // entries carry -1 as their type.
            @Override public RawDataBlock transform(RawDataBlock block) { return block; }
            @Override public void dispatch(RawDataBlock block, ValueHolder handle, int type) { data.add(new Object[]{block, handle, type}); }
            @Override public void sendTo(String path, ValueHolder handle) { data.add(new Object[]{path, handle, -1}); }
        };
        // Static, and set before the thread starts, so the thread dials the test's camera port.
        UuidConnectThread.cameraPort = PORT;
        new UuidConnectThread(SessionHolder.cameraLink, session.listener, address,
                UUID.fromString("00112233-4455-6677-8899-AABBCCDDEEFF"), "iOS Device").start();
        // Index 1 is the connect result: 1 when connected, 2 in the refused-init test.
        return (Integer) await(CameraEventType.NKL_RES_CONNECT)[1];
    }

    /** Connect, then queue command 0 (NKL_INIT) as the controller does on NKL_RES_CONNECT. */
    private CommandProcessor open() throws Exception {
        assertEquals(1, connect());
        CommandProcessor processor = session.commandSender.dispatcher;
        // Command 0 is queued only after isAvailable reports 1 for it.
        assertEquals(1, processor.isAvailable(0));
        processor.enqueue(new CommandPayload(session.sessionId, 0, processor.getCommandCode(0), null));
        ok(CameraEventType.NKL_RES_INIT);
        return processor;
    }

    private Object[] await(CameraEventType type) throws InterruptedException {
        while (true) {
            // Each poll waits up to 25 seconds. Events of other types are skipped, and types are
            // compared by identity because they are enum constants.
            Object[] e = events.poll(25, TimeUnit.SECONDS);
            // The failure message lists what the camera received, to show how far the exchange
            // got.
            assertNotNull("no " + type + "; camera got " + (camera == null ? null : camera.received), e);
            if (e[0] == type) return e;
        }
    }

    /** Awaits the result and asserts that it is 1 (OK). */
    private Object[] ok(CameraEventType type) throws InterruptedException {
        Object[] e = await(type);
        assertEquals(type + "; camera got " + camera.received, 1, e[1]);
        return e;
    }

    @After
    public void disconnect() throws Exception {
        // Only a connected link is disconnected. The test then waits for NKL_NOTIFY_DISCONNECT, so
        // the next test starts with the link down.
        if (session != null && SessionHolder.cameraLink.isConnected()) {
            new DisconnectThread(SessionHolder.cameraLink, session.listener).start();
            await(CameraEventType.NKL_NOTIFY_DISCONNECT);
        }
        // Closed after the disconnect, so the camera is still there to answer the disconnect.
        if (camera != null) camera.close();
    }

    @Test
    public void connectAndListImages() throws Exception {
        startCamera();
        open();
        CommandSender sender = session.commandSender;
        assertEquals(1, sender.startMovieRecording()); // code 15: the slot list
        Object[] slots = await(CameraEventType.NKL_RES_GET_SLOT_LIST);
        // The first slot id from the list is what the next step sends to ask for folders.
        assertEquals(0x00010001, (int) ((List<?>) slots[2]).get(0));
        assertEquals(1, sender.sendValue(0x00010001)); // code 28: the folders of slot 1
        List<?> folders = (List<?>) await(CameraEventType.NKL_RES_GET_DIRECTORY_LIST)[2];
        assertEquals(1, sender.sendValueHolder((ValueHolder) folders.get(0))); // code 27
        Object[] images = await(CameraEventType.NKL_RES_GET_IMAGE_LIST);
        assertEquals(1, images[1]);
        // Both files written by startCamera appear in the image list.
        assertEquals(2, ((List<?>) images[2]).size());
    }

    @Test
    public void fetchThumbnailAndImage() throws Exception {
        File[] files = startCamera();
        open();
        CommandSender sender = session.commandSender;
        assertEquals(1, sender.startMovieRecording());
        await(CameraEventType.NKL_RES_GET_SLOT_LIST);
        assertEquals(1, sender.sendValue(0x00010001));
        List<?> folders = (List<?>) await(CameraEventType.NKL_RES_GET_DIRECTORY_LIST)[2];
        assertEquals(1, sender.sendValueHolder((ValueHolder) folders.get(0)));
        // The second image is the larger one, so the image fetch below needs more than one chunk.
        ValueHolder second = (ValueHolder) ((List<?>) await(CameraEventType.NKL_RES_GET_IMAGE_LIST)[2]).get(1);

        assertEquals(1, sender.setItemPosition(second, 0)); // code 17: the thumbnail
        Object thumb = await(CameraEventType.NKL_RES_GET_THUMBNAIL)[2];
        // The thumbnail data is expected to equal the whole file's bytes.
        assertArrayEquals(Files.readAllBytes(files[1].toPath()), ((DataPacket) thumb).data.data);

        assertEquals(1, sender.setItemState(second, 0)); // code 18: the image
        // The full image comes through the SessionListener's data queue rather than the events
        // queue, with the block at index 0.
        Object[] image = data.poll(25, TimeUnit.SECONDS);
        assertNotNull("camera got " + camera.received, image);
        assertArrayEquals(Files.readAllBytes(files[1].toPath()), ((RawDataBlock) image[0]).data);
    }

    @Test
    public void liveViewStartsGivesFramesAndStops() throws Exception {
        File[] files = startCamera();
        CommandProcessor processor = open();
        CommandSender sender = session.commandSender;
        assertEquals(1, sender.startLiveView());
        ok(CameraEventType.NKL_RES_START_LIVE_VIEW);
        // The processor is in state 5 while live view runs and back in idle state 3 after it ends.
        assertEquals(5, processor.state);
        assertEquals(1, sender.requestData(200)); // the frame timer
        SettingsPacket frame = (SettingsPacket) await(CameraEventType.NKL_NOTIFY_UPDATE_LIVE_VIEW_IMAGE)[2];
        assertEquals(1, frame.index);
        // The frame's thumbnail data is expected to equal the first file's bytes.
        assertArrayEquals(Files.readAllBytes(files[0].toPath()), frame.settings.thumbnail.data);
        assertEquals(1, sender.sendReset());
        assertEquals(1, sender.stopLiveView());
        ok(CameraEventType.NKL_RES_END_LIVE_VIEW);
        assertEquals(3, processor.state);
    }

    @Test
    public void captureReportsTheNewObject() throws Exception {
        startCamera();
        open();
        assertEquals(1, session.commandSender.releaseShutter(0));
        ok(CameraEventType.NKL_RES_EXECUTE_RELEASE);
        Object added = await(CameraEventType.NKL_NOTIFY_ADD_OBJECT)[2];
        assertNotNull(added);
        assertTrue(camera.received.contains(0x9207));
    }

    @Test
    public void refusedInitFailsTheConnect() throws Exception {
        startCamera();
        camera.refuseInit = true;
        // With init refused, connect reports 2, and open() is never called, so no NKL_INIT is
        // queued.
        assertEquals(2, connect());
    }

    @Test
    public void lostProbeDropsTheConnection() throws Exception {
        startCamera();
        camera.dropProbes = true;
        open();
        // Init succeeds first; the disconnect notice comes only after probes go unanswered.
        await(CameraEventType.NKL_NOTIFY_DISCONNECT);
        // After the lost connection, the processor is back in state 0, the same state a failed
        // init leaves.
        assertEquals(0, session.commandSender.dispatcher.state);
    }
}
