/*
 * Runs CommandProcessor's NKL_INIT command over Channel, an in-memory CameraChannel. Channel
 * records every operation code it is sent and queues the camera's answers for receiveTransaction
 * to hand back in order. runInit wires the PTP callback session to that channel, makes a
 * CameraEventListener over the processor its callback, and starts the processor and socket. It
 * then registers one session whose listener pushes each result into a queue, queues command 0 and
 * takes the first result within 10 seconds. deviceInfo, le and str build the DeviceInfo data phase
 * that GetDeviceInfo returns, in PTP's little-endian layout. The two tests differ only in
 * failCode.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commandqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers.Operation;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ResultPayload;
import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.CameraChannel;
import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.DataPacket;
import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.OperationPacket;
import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.Transaction;
import com.belvelia.snapbridge.cmruact.communication.camera.records.CommandPayload;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The command engine (CommandProcessor, its dispatch tables and the PTP session) over the
 * project's CameraChannel interface, with the camera's answers built here.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandEngineTest {

    /** Answers each operation with its data phase (if any) and a response code. */
    static final class Channel implements CameraChannel {
        /**
         * Holds the answers in the order sendOperation queued them: a data phase (type 1) first
         * when there is one, then the response.
         */
        final BlockingQueue<Transaction> replies = new LinkedBlockingQueue<>();
        final List<Integer> sent = new ArrayList<>();
        /**
         * 0 means success. Any other value becomes the response code to GetDeviceInfo, and no data
         * phase is queued for it.
         */
        int failCode;

        @Override public boolean initialize() { return true; }
        @Override public boolean sendData(DataPacket d) { return true; }
        /**
         * Sleeps 200 ms and reports no event, so a loop polling for events idles instead of
         * spinning.
         */
        @Override public boolean receiveEvent(ResponsePacket e) { sleep(); return false; }
        @Override public void close() { }
        @Override public boolean isOpen() { return true; }
        @Override public boolean isReady() { return true; }
        @Override public boolean isBusy() { return false; }
        @Override public boolean probe() { return true; }

        @Override
        public boolean receiveTransaction(Transaction t) {
            try {
                // Blocks until sendOperation has queued an answer. If nothing arrives within 10
                // seconds it returns false.
                Transaction r = replies.poll(10, TimeUnit.SECONDS);
                if (r == null) return false;
                // Fills the caller's Transaction in place, because the caller reads the result
                // from the object it passed in.
                t.type = r.type;
                t.data = r.data;
                t.response = r.response;
                return true;
            } catch (InterruptedException e) {
                return false;
            }
        }

        @Override
        public boolean sendOperation(OperationPacket op) {
            // Masking turns the short code into an unsigned value, so codes at or above 0x8000
            // compare correctly.
            int code = op.code & 0xFFFF;
            sent.add(code);
            if (code == 0x1001 && failCode == 0) {
                Transaction data = new Transaction();
                data.type = 1;
                data.data = new DataPacket(op.transactionId, deviceInfo("Maker", "Model 1", 0x1001, 0x1002));
                replies.add(data);
            }
            Transaction resp = new Transaction();
            // 0x2001 is PTP's OK response. Every operation gets it, except GetDeviceInfo when
            // failCode is set.
            resp.response = new OperationPacket((short) (code == 0x1001 && failCode != 0 ? failCode : 0x2001), op.transactionId, new int[0]);
            replies.add(resp);
            return true;
        }

        private static void sleep() {
            try { Thread.sleep(200); } catch (InterruptedException ignored) { }
        }
    }

    /** A PTP DeviceInfo dataset with the given operations. */
    static byte[] deviceInfo(String maker, String model, int... ops) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // In order: standard version 100 (2 bytes), vendor extension id (4), vendor extension
        // version (2), an empty vendor description as a single zero count byte, and functional
        // mode (2).
        le(out, 100, 2); le(out, 0, 4); le(out, 0, 2); out.write(0); le(out, 0, 2);
        // The operations array is a 4-byte count followed by one 2-byte code per operation.
        le(out, ops.length, 4);
        for (int op : ops) le(out, op, 2);
        // Four empty arrays, each a zero 4-byte count. They fill the dataset's array fields
        // between the operations and the strings.
        for (int i = 0; i < 4; i++) le(out, 0, 4);
        str(out, maker); str(out, model); str(out, "1.0"); str(out, "0001");
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int v, int n) {
        // Writes the low n bytes of v, least significant first. For example, le(out, 0x1002, 2)
        // writes 0x02 then 0x10.
        for (int i = 0; i < n; i++) out.write(v >> (8 * i));
    }

    private static void str(ByteArrayOutputStream out, String s) {
        // The count covers the terminator. "Model 1" gives 8, followed by 14 bytes of UTF-16LE and
        // then a 2-byte zero. Only the low 8 bits are written, so the count is wrong for strings
        // of 255 characters or more.
        out.write(s.length() + 1);
        for (char c : s.toCharArray()) le(out, c, 2);
        le(out, 0, 2);
    }

    /** Runs NKL_INIT as the app queues it and returns what the session's listener got. */
    private static Object[] runInit(Channel channel, CommandProcessor[] out) throws Exception {
        com.belvelia.snapbridge.cmruact.communication.camera.ptp.callback.CameraSession link =
                new com.belvelia.snapbridge.cmruact.communication.camera.ptp.callback.CameraSession();
        // CameraChannel's methods take no address, so the host and port passed to connectSocket
        // below reach nothing.
        link.transport.channel = channel;
        CommandProcessor processor = new CommandProcessor(link);
        link.callback = new CameraEventListener(processor);
        processor.start();
        assertTrue(link.connectSocket("unused", 0, UUID.randomUUID(), "test"));
        // Session id 1 must match the first argument of the CommandPayload queued below.
        CameraSession session = new CameraSession(processor, 1);
        BlockingQueue<Object[]> results = new LinkedBlockingQueue<>();
        session.listener = (type, result, data) -> results.add(new Object[]{type, result, data});
        session.responseCallback = (type, data) -> { };
        processor.sessions.add(session);

        assertEquals(1, processor.isAvailable(0));
        // Command 0 is NKL_INIT, looked up through the processor's own table rather than
        // hard-coded.
        processor.enqueue(new CommandPayload(1, 0, processor.getCommandCode(0), null));
        out[0] = processor;
        // Returns null if no result came within 10 seconds, and the caller's first index access
        // then fails the test.
        Object[] r = results.poll(10, TimeUnit.SECONDS);
        // Cleared only after the result is taken, so the link stays running for the whole init.
        link.running = false;
        return r;
    }

    @Test
    public void initRunsItsStepsAndAnswersTheListener() throws Exception {
        Channel channel = new Channel();
        CommandProcessor[] processor = new CommandProcessor[1];
        Object[] r = runInit(channel, processor);

        assertEquals(CameraEventType.NKL_RES_INIT, r[0]);
        assertEquals(1, r[1]);
        assertEquals("Model 1", ((ResultPayload) r[2]).model);
        // GetDeviceInfo, then OpenSession; the session is idle (state 3) afterwards
        assertEquals(0x1001, (int) channel.sent.get(0));
        assertEquals(0x1002, (int) channel.sent.get(1));
        assertEquals(3, processor[0].state);
        // Entry 2 of the dispatch table maps to NKL_CLOSE_SESSION.
        assertEquals(Operation.NKL_CLOSE_SESSION, processor[0].getCommandCode(2));
        // Cancelled here so these timers do not keep running after the test has finished.
        processor[0].timers.cancelMonitor();
        processor[0].timers.cancelInfo();
    }

    @Test
    public void aResponseOtherThanOkTakesTheErrorPath() throws Exception {
        Channel channel = new Channel();
        channel.failCode = 0x2019; // device busy
        CommandProcessor[] processor = new CommandProcessor[1];
        Object[] r = runInit(channel, processor);

        assertEquals(CameraEventType.NKL_RES_INIT, r[0]);
        assertEquals(7, r[1]); // the index of 0x2019
        // After a failed init the processor is in state 0, not the idle state 3.
        assertEquals(0, processor[0].state);
        // GetDeviceInfo was the only operation sent, since OpenSession is never tried after an
        // error response.
        assertEquals(1, channel.sent.size());
    }
}
