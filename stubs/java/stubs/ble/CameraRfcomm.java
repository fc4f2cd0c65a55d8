package stubs.ble;

import com.belvelia.snapbridge.standin.PtpIpCamera;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Stand-in for a camera's classic Bluetooth PTP side (RFCOMM channel 1), not the real thing: a
 * loopback TCP server that the phone's RFCOMM socket ({@link ShadowCameraBluetooth.Socket})
 * connects to. The link is authenticated as the BLE side pairs (messages 1-4 of the LsSec-jni
 * stand-in's scheme: Rs = F('S', Nc, Ns), Rc = F('C', Ns, Nc)); then each PTP container (length,
 * type, code, transaction, parameters or data) comes in packets of at most 1024 bytes (0xA5A5,
 * channel 1, type 0 more / 1 last, length), and is answered by the camera's PTP/IP side
 * ({@link PtpIpCamera#answer}).
 */
final class CameraRfcomm extends Thread {
    private static final int MAX_PACKET = 1024;
    private final BleCameraPeer peer;
    private final ServerSocket server;

    CameraRfcomm(BleCameraPeer peer) throws IOException {
        this.peer = peer;
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        setDaemon(true);
        start();
    }

    int port() {
        return server.getLocalPort();
    }

    @Override
    public void run() {
        while (true) {
            try (Socket link = server.accept()) {
                DataInputStream in = new DataInputStream(link.getInputStream());
                OutputStream out = link.getOutputStream();
                if (authenticate(in, out)) {
                    while (true) {
                        operation(in, out);
                    }
                }
            } catch (IOException e) {
                // the phone closed the link: wait for the next one
            }
        }
    }

    /** Message 1 (Nc, client id) is answered by 2 (Ns, Rs); a right message 3 (Nc, Rc) by 4. */
    private boolean authenticate(DataInputStream in, OutputStream out) throws IOException {
        byte[] first = readAuth(in, 1);
        byte[] clientNonce = Arrays.copyOf(first, 8);
        byte[] serverNonce = new byte[8];
        new SecureRandom().nextBytes(serverNonce);
        out.write(auth(2, serverNonce, BleCameraPeer.mac('S', clientNonce, serverNonce)));
        byte[] third = readAuth(in, 3);
        if (!Arrays.equals(Arrays.copyOf(third, 8), clientNonce)
                || !Arrays.equals(Arrays.copyOfRange(third, 8, 16), BleCameraPeer.mac('C', serverNonce, clientNonce))) {
            return false;
        }
        out.write(auth(4, new byte[8], new byte[8]));
        return true;
    }

    private static byte[] readAuth(DataInputStream in, int kind) throws IOException {
        byte[] message = new byte[24];
        in.readFully(message);
        if (ByteBuffer.wrap(message).order(ByteOrder.LITTLE_ENDIAN).getShort(2) != kind) {
            throw new IOException("auth message " + kind + " expected");
        }
        return Arrays.copyOfRange(message, 8, 24);
    }

    private static byte[] auth(int kind, byte[] challenge, byte[] response) {
        return ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 0xA1A1).putShort((short) kind)
                .putInt(16).put(challenge).put(response).array();
    }

    /** An operation container, and the data container SetDevicePropValue (0x1016) sends with it; then the answer. */
    private void operation(DataInputStream in, OutputStream out) throws IOException {
        ByteBuffer request = ByteBuffer.wrap(readContainer(in)).order(ByteOrder.LITTLE_ENDIAN);
        int op = request.getShort(6) & 0xFFFF;
        int tid = request.getInt(8);
        int[] params = new int[3];
        for (int i = 0; 12 + 4 * i < request.limit() && i < 3; i++) {
            params[i] = request.getInt(12 + 4 * i);
        }
        byte[] sent = op == 0x1016 ? readContainer(in) : null;
        PtpIpCamera.Answer answer = peer.camera.answer(op, params, sent == null ? null : Arrays.copyOfRange(sent, 12, sent.length));
        if (answer.data != null) {
            send(out, container(2, op, tid, answer.data));
        }
        ByteBuffer response = ByteBuffer.allocate(4 * answer.params.length).order(ByteOrder.LITTLE_ENDIAN);
        for (int value : answer.params) {
            response.putInt(value);
        }
        send(out, container(3, answer.code, tid, response.array()));
    }

    /** A container's packets joined: the first whole, the data of the later ones after their own 12-byte header. */
    private static byte[] readContainer(DataInputStream in) throws IOException {
        ByteArrayOutputStream container = new ByteArrayOutputStream();
        int type;
        do {
            byte[] header = new byte[8];
            in.readFully(header);
            ByteBuffer packet = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            type = packet.get(3);
            byte[] payload = new byte[packet.getInt(4)];
            in.readFully(payload);
            container.write(payload, container.size() == 0 ? 0 : 12, payload.length - (container.size() == 0 ? 0 : 12));
        } while (type == 0);
        return container.toByteArray();
    }

    private static byte[] container(int type, int code, int tid, byte[] payload) {
        return ByteBuffer.allocate(12 + payload.length).order(ByteOrder.LITTLE_ENDIAN).putInt(12 + payload.length)
                .putShort((short) type).putShort((short) code).putInt(tid).put(payload).array();
    }

    /** The container in packets of at most 1024 bytes, type 0 but the last (1). */
    private static void send(OutputStream out, byte[] container) throws IOException {
        for (int at = 0; at < container.length; at += MAX_PACKET) {
            int length = Math.min(MAX_PACKET, container.length - at);
            out.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 0xA5A5).put((byte) 1)
                    .put((byte) (at + length == container.length ? 1 : 0)).putInt(length).array());
            out.write(container, at, length);
        }
        out.flush();
    }
}
