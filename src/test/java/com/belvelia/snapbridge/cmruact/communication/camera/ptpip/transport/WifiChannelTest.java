/*
 * Plays the camera side of a PTP/IP connection over loopback sockets against a real WifiChannel.
 * The camera thread accepts the command connection, reads the init request, answers with an ack
 * carrying connection number 7, then accepts the event connection and answers its request, while
 * the test thread blocks in initialize. The packet helper builds length-prefixed little-endian
 * packets and read takes one such packet off a stream, so the bytes in both directions are checked
 * field by field.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.ptpip.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.OperationPacket;
import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.Transaction;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** PTP/IP framing of WifiChannel, both ways, against packets built here. */
@RunWith(RobolectricTestRunner.class)
public class WifiChannelTest {

    private static byte[] packet(int type, int... fields) {
        // fields: pairs of (size in bytes, value)
        int len = 8;
        // Length counts 8 for the length and type fields plus each field size; sizes other than 1,
        // 2 and 4 go out as 8-byte longs, so packet(9, 4, 5, 8, 3) is 8 + 4 + 8 = 20 bytes.
        for (int i = 0; i < fields.length; i += 2) len += fields[i];
        ByteBuffer b = ByteBuffer.allocate(len).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(len).putInt(type);
        for (int i = 0; i < fields.length; i += 2) {
            if (fields[i] == 1) b.put((byte) fields[i + 1]);
            else if (fields[i] == 2) b.putShort((short) fields[i + 1]);
            else if (fields[i] == 4) b.putInt(fields[i + 1]);
            else b.putLong(fields[i + 1]);
        }
        return b.array();
    }

    private static ByteBuffer read(DataInputStream in) throws Exception {
        byte[] head = new byte[8];
        in.readFully(head);
        // The first four bytes give the whole packet length, header included, so len - 8 bytes
        // remain to read.
        int len = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getInt();
        byte[] all = new byte[len];
        System.arraycopy(head, 0, all, 0, 8);
        in.readFully(all, 8, len - 8);
        ByteBuffer b = ByteBuffer.wrap(all).order(ByteOrder.LITTLE_ENDIAN);
        // Placed after the length so the caller's first getInt reads the packet type.
        b.position(4);
        return b;
    }

    @Test
    public void packetsAreFramedBothWays() throws Exception {
        // Backlog 2 because the channel opens two connections, command then event.
        ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress());
        UUID guid = UUID.fromString("00112233-4455-6677-8899-AABBCCDDEEFF");
        WifiChannel channel = new WifiChannel("127.0.0.1", server.getLocalPort(), guid, "Host");
        Socket[] sockets = new Socket[2];
        Thread camera = new Thread(() -> {
            try {
                sockets[0] = server.accept();
                ByteBuffer init = read(new DataInputStream(sockets[0].getInputStream()));
                assertEquals(1, init.getInt());
                // The GUID's first four bytes, read big endian, match the UUID's leading digits,
                // so the GUID goes out in the UUID's own byte order; this also switches the
                // buffer's order for any later read.
                assertEquals(0x00112233, init.order(ByteOrder.BIG_ENDIAN).getInt());
                // Ack: connection number 7, sixteen zero GUID bytes, the name "C" and its
                // terminator as two UTF-16LE chars, then a 4-byte field of 1.
                byte[] ack = packet(2, 4, 7, 8, 0, 8, 0, 2, 'C', 2, 0, 4, 1);
                sockets[0].getOutputStream().write(ack);
                sockets[1] = server.accept();
                ByteBuffer ev = read(new DataInputStream(sockets[1].getInputStream()));
                assertEquals(3, ev.getInt());
                assertEquals(7, ev.getInt()); // the connection number from the ack
                // A bare 8-byte header of type 4 answers the event request before initialize is
                // expected to return true.
                sockets[1].getOutputStream().write(packet(4));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        camera.start();
        assertTrue(channel.initialize());
        camera.join();

        // Operation Request: data phase, code, transaction id, parameters
        assertTrue(channel.sendOperation(new OperationPacket((short) 0x1008, 5, new int[]{0x10001})));
        ByteBuffer op = read(new DataInputStream(sockets[0].getInputStream()));
        // 22 bytes: 8 of header, 4 for the data phase, 2 for the code, 4 for the transaction id
        // and 4 for the one parameter; getInt(0) reads without moving the position.
        assertEquals(22, op.getInt(0));
        assertEquals(6, op.getInt());
        assertEquals(1, op.getInt());
        assertEquals(0x1008, op.getShort());
        assertEquals(5, op.getInt());
        assertEquals(0x10001, op.getInt());

        // Start Data, End Data, Operation Response
        OutputStream cmd = sockets[0].getOutputStream();
        // Start Data for transaction 5 with an 8-byte total length of 3, then all three bytes in a
        // single End Data packet.
        cmd.write(packet(9, 4, 5, 8, 3));
        cmd.write(packet(12, 4, 5, 1, 0x11, 1, 0x22, 1, 0x33));
        cmd.write(packet(7, 2, 0x2001, 4, 5, 4, 9));
        Transaction data = new Transaction();
        assertTrue(channel.receiveTransaction(data));
        // Both data packets make one transaction of type 1, and the response waits for the next
        // call.
        assertEquals(1, data.type);
        assertEquals(5, data.data.transactionId);
        assertArrayEquals(new byte[]{0x11, 0x22, 0x33}, data.data.payload);
        Transaction resp = new Transaction();
        assertTrue(channel.receiveTransaction(resp));
        assertEquals(0x2001, resp.response.code);
        // The response's transaction id is not among params, only the parameter after it.
        assertArrayEquals(new int[]{9}, resp.response.params);

        // an event keeps all its parameters
        sockets[1].getOutputStream().write(packet(8, 2, 0x4002, 4, 0, 4, 0x1234, 4, 0x42));
        ResponsePacket event = new ResponsePacket();
        assertTrue(channel.receiveEvent(event));
        assertEquals(0x4002, event.code);
        // The zero transaction id is dropped while both following parameters are kept.
        assertArrayEquals(new int[]{0x1234, 0x42}, event.params);

        channel.close();
        server.close();
    }

    @Test
    public void initSendsTheHostNameInUtf16Le() throws Exception {
        ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress());
        WifiChannel channel = new WifiChannel("127.0.0.1", server.getLocalPort(), UUID.randomUUID(), "Host");
        byte[][] name = new byte[1][];
        Thread camera = new Thread(() -> {
            try (Socket s = server.accept()) {
                ByteBuffer init = read(new DataInputStream(s.getInputStream()));
                name[0] = new byte[10];
                // Skips length, type and the 16-byte GUID; the 10 bytes read are the four chars of
                // "Host" and a terminator, two bytes each.
                init.position(4 + 4 + 16);
                init.get(name[0]);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        camera.start();
        channel.initialize(); // the camera hangs up after the request
        camera.join();
        assertArrayEquals("Host\0".getBytes("UTF-16LE"), name[0]);
        channel.close();
        server.close();
    }

    @Test
    public void aDataPhaseCutOffFailsInsteadOfLooping() throws Exception {
        ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress());
        WifiChannel channel = new WifiChannel("127.0.0.1", server.getLocalPort(), UUID.randomUUID(), "Host");
        Socket[] sockets = new Socket[2];
        Thread camera = new Thread(() -> {
            try {
                sockets[0] = server.accept();
                read(new DataInputStream(sockets[0].getInputStream()));
                sockets[0].getOutputStream().write(packet(2, 4, 7, 8, 0, 8, 0, 2, 'C', 2, 0, 4, 1));
                sockets[1] = server.accept();
                read(new DataInputStream(sockets[1].getInputStream()));
                sockets[1].getOutputStream().write(packet(4));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        camera.start();
        assertTrue(channel.initialize());
        camera.join();
        // Start Data for 3 bytes, then the camera drops the connection
        sockets[0].getOutputStream().write(packet(9, 4, 5, 8, 3));
        sockets[0].close();
        // Starts true so the last assertion fails both when the call never returns and when it
        // wrongly reports success.
        boolean[] received = {true};
        Thread reader = new Thread(() -> received[0] = channel.receiveTransaction(new Transaction()));
        // A daemon thread, so a call stuck in a loop cannot keep the JVM from exiting.
        reader.setDaemon(true);
        reader.start();
        reader.join(15000);
        assertFalse("receiveTransaction still looping", reader.isAlive());
        assertFalse(received[0]);
        channel.close();
        server.close();
    }
}
