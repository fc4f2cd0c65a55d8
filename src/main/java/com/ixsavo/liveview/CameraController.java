/*
 * Keeps one controller per process that sends camera operations through the bound background
 * service and pairs each with its reply. sendCommand files the operation in pendingCommands under
 * a rising sequence number and hands a Transaction to the service. For a type 1 call with a reply
 * buffer, it then blocks on a CountDownLatch. Replies arrive as messages on ControllerHandler,
 * which runs on its own HandlerThread: it clears the pending entries, passes the payload to
 * clientHandler, frames the reply into the caller's buffer and releases the latch. setPanAngle and
 * centerPan build on sendCommand to move the pan stop.
 */
package com.ixsavo.liveview;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.DataPacket;
import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.OperationPacket;
import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.Transaction;
import com.belvelia.snapbridge.cmruact.ui.background.ILSBackgroundService;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class CameraController {
    private static CameraController instance;
    public static final int[] commandCode54016 = {54016};
    public static final int[] commandCode54049 = {54049};
    public static final int[] commandCode54020 = {54020};
    public static final int[] commandCode54050 = {54050};
    public static final int[] commandCode54051 = {54051};
    public static final int[] commandCode54052 = {54052};
    public static final int[] commandCode53408 = {53408};
    public static final int[] commandCode54024 = {54024};
    public static final int[] commandCode54025 = {54025};
    public static final int[] commandCode54053 = {54053};
    public static final int[] commandCode54054 = {54054};
    public static final int[] commandCode54055 = {54055};
    public static final int[] commandCode54056 = {54056};
    public static final int[] commandCode20485 = {20485};
    public static final int[] commandCode20496 = {20496};
    public static final int[] commandCode53418 = {53418};
    public static final int[] commandCode54048 = {54048};
    public static final int[] commandCode54065 = {54065};
    public static final int[] commandCode54066 = {54066};
    public static final int[] commandCode54067 = {54067};
    public static final int[] commandCode54057 = {54057};
    public static final int[] commandCode54064 = {54064};
    public static final int[] commandCode20497 = {20497};
    public static final int[] commandCode20481 = {20481};
    public static final int[] commandCode54072 = {54072};
    public static final int[] commandCode54073 = {54073};
    public static final int[] commandCode54068 = {54068};
    public static final int[] commandCode54069 = {54069};
    public static final int[] commandCode54070 = {54070};
    public static final int[] commandCode54071 = {54071};
    public static final int[] commandCode54080 = {54080};
    public static final int[] commandCode54081 = {54081};
    public static final int[] commandCode54082 = {54082};
    public static final int[] commandCode54083 = {54083};
    public static final int[] commandCode54084 = {54084};
    public static final int[] commandCode54085 = {54085};
    public static final int[] commandCode54086 = {54086};
    public static final int[] commandCode54087 = {54087};
    public static final int[] commandCode54089 = {54089};
    public static final int[] commandCode57170 = {57170};
    public static final int[] commandCode20511 = {20511};
    public static final int[] commandCode57188 = {57188};
    public static final int[] commandCode57171 = {57171};
    public static final int[] commandCode57172 = {57172};
    public static final int[] commandCode57187 = {57187};
    public static final int[] commandCode20499 = {20499};
    public static final int[] commandCode54036 = {54036};
    public static final int[] commandCode54090 = {54090};
    public static final int[] commandCode54091 = {54091};
    public static final int[] commandCode54092 = {54092};
    public static final int[] commandCode54093 = {54093};
    public static final int[] commandCode54094 = {54094};
    public static final int[] commandCode54095 = {54095};
    public static final int[] commandCode54096 = {54096};
    public static final int[] commandCode54088 = {54088};
    public static final int[] commandCode54041 = {54041};
    public static final int[] commandCode54097 = {54097};
    public static final int[] commandCode57189 = {57189};
    public static final byte[] constantByte0 = {0};
    public static final byte[] constantByte1 = {1};
    public static final byte[] constantByte2 = {2};
    public static final byte[] constantByte3 = {3};
    public static final byte[] constantByte4 = {4};
    public static final byte[] constantByte5 = {5};
    /**
     * When false, sendCommand sends nothing and returns -98; the constructor sets it to true.
     */
    boolean connected = false;
    /**
     * Together with timerMs, decides whether awaitReply lets the next command go; a message 20042
     * clears it.
     */
    boolean timeoutDisabled = false;
    /**
     * Timeout in ms for awaitReply's wait on the previous reply; every message the handler handles
     * resets it to 0.
     */
    int timerMs = 0;
    /**
     * Maps the sequence number of each sent command to the code its reply should carry; the lock
     * on this map also guards sendTimes.
     */
    HashMap<Integer, Integer> pendingCommands = new HashMap<>();
    /**
     * Send time in ms per sequence number, added and removed together with the entries of
     * pendingCommands.
     */
    HashMap<Integer, Long> sendTimes = new HashMap<>();
    /**
     * Receives each reply payload (what is the response code, arg1 is copied from the incoming
     * message) and a what -1 message after each handled one; while null, these are dropped.
     */
    public Handler clientHandler = null;
    public Handler internalHandler = null;
    /**
     * Latch of the type 1 command now waiting for a reply; the handler counts it down, and
     * awaitReply waits on it before the next command.
     */
    CountDownLatch replyLatch = null;
    /** The caller's buffer for the reply of the command sent, and the length of that reply. */
    byte[] replyData = null;
    int replyLength = 0;
    public ILSBackgroundService service = null;
    private short commandCode16 = 0;
    private int pollCount = 0;
    private short requestCode = 0;
    private String statusText = null;
    private short flagCode = 0;
    private short[] shortBufferA = null;
    private short[] shortBufferB = null;
    private short[] shortBufferC = null;
    private short[] shortBufferD = null;
    private short[] shortBufferE = null;
    private String stateText = null;
    private String errorText = null;
    private String infoText = null;
    private String logText = null;
    private boolean paused = false;
    private boolean busy = false;
    /**
     * Key for pendingCommands, starting at 256 and raised once for each sendCommand call that gets
     * past awaitReply.
     */
    private int sequenceNumber = 256;
    /**
     * Pan stop last sent by centerPan or setPanAngle; it is 0 until one of them runs.
     */
    private int currentPosition;

    /**
     * Turns the service's messages into controller state and client messages: 1001 carries a reply
     * Transaction, 20042 turns timeoutDisabled back off and -1 resets the timer.
     */
    public static final class ControllerHandler extends Handler {
        private final CameraController controller;

        public ControllerHandler(CameraController cameraController, Looper looper) {
            super(looper);
            this.controller = cameraController;
        }

        /**
         * Codes other than -1, 1001 and 20042 are passed to clientHandler with only their what
         * kept.
         */
        @Override // android.os.Handler
        public final void handleMessage(Message message) {
            if (this.controller != null) {
                boolean handled = true;
                switch (message.what) {
                    case -1:
                        this.controller.timerMs = 0;
                        break;
                    case 1001:
                        // Drops any -1 message still queued, since this reply resets the timer
                        // itself.
                        removeMessages(-1);
                        Transaction transaction = (Transaction) message.obj;
                        int arg1 = message.arg1;
                        // A reply settles every pending command: the first value in HashMap order
                        // becomes the expected code, and both maps are cleared.
                        Integer expected = 0;
                        boolean hasData = transaction != null && transaction.data != null;
                        synchronized (this.controller.pendingCommands) {
                            if (this.controller.pendingCommands.size() > 0) {
                                expected = this.controller.pendingCommands.values().toArray(new Integer[0])[0];
                                this.controller.pendingCommands.clear();
                                this.controller.sendTimes.clear();
                            }
                        }
                        if (hasData) {
                            Message reply = Message.obtain();
                            int code = transaction.response.code;
                            // For 4117 and 4118, the response's first parameter is taken as the
                            // code, which matches how sendCommand files these commands.
                            if (code == 4117 || code == 4118) {
                                code = transaction.response.params[0];
                            }
                            // A received code that differs from the expected one replaces it, so
                            // reply.what is always the code that was received.
                            if (code != expected.intValue()) {
                                expected = code;
                            }
                            reply.what = expected;
                            reply.arg1 = arg1;
                            reply.obj = transaction.data.payload;
                            if (this.controller.clientHandler != null) {
                                this.controller.clientHandler.sendMessage(reply);
                            }
                        }
                        // Set only while a type 1 sendCommand is waiting; arg1 becomes the
                        // response code of the framed reply. replyLength is written before the
                        // latch is counted down below, and CountDownLatch makes the value visible
                        // to the waiting thread.
                        if (this.controller.replyData != null) {
                            this.controller.replyLength = frameReply(transaction, arg1, this.controller.replyData);
                        }
                        this.controller.timerMs = 0;
                        break;
                    case 20042:
                        removeMessages(-1);
                        this.controller.timeoutDisabled = false;
                        this.controller.timerMs = 0;
                        break;
                    default:
                        handled = false;
                        break;
                }
                // Each handled message releases a waiting sendCommand and sends clientHandler a
                // what -1 message with arg1 copied and obj 0.
                if (handled) {
                    if (this.controller.replyLatch != null) {
                        this.controller.replyLatch.countDown();
                    }
                    Message done = Message.obtain();
                    done.what = -1;
                    done.obj = 0;
                    done.arg1 = message.arg1;
                    done.arg2 = 0;
                    if (this.controller.clientHandler != null) {
                        this.controller.clientHandler.sendMessage(done);
                        return;
                    }
                    return;
                }
                if (this.controller.clientHandler != null) {
                    Message forward = Message.obtain();
                    forward.what = message.what;
                    forward.obj = null;
                    this.controller.clientHandler.sendMessage(forward);
                }
            }
        }
    }

    /**
     * Runs before each command. With timerMs at 5000 and timeoutDisabled false, it returns -1, and
     * sendCommand then returns -97. Otherwise it waits up to timerMs ms for the previous latch (0
     * only checks it), forgets the latch, zeroes timerMs and returns 0, even after a timeout.
     */
    private int awaitReply(String tag) {
        int timer = this.timerMs;
        if (this.timerMs != 5000 || this.timeoutDisabled) {
            boolean completed = true;
            if (this.replyLatch != null) {
                try {
                    completed = this.replyLatch.await(this.timerMs, TimeUnit.MILLISECONDS);
                } catch (InterruptedException unused) {
                    completed = false;
                }
                if (!completed) {
                    new StringBuilder().append(tag).append(" ").append(timer).append(" TimeOut !!");
                }
                this.replyLatch = null;
            }
            this.timerMs = 0;
            return 0;
        }
        return -1;
    }

    /**
     * Creates the controller, and with it its HandlerThread, on the first call only.
     */
    public static CameraController getInstance() {
        if (instance == null) {
            instance = new CameraController();
        }
        return instance;
    }

    /**
     * Checks a reply of total bytes framed as frameReply builds it and returns a copy of its
     * payload. It returns null when the first block is shorter than 12, when the two block lengths
     * do not add up to total, or when the types are not 12 and 7. Example: 100 payload bytes give
     * length 112, a second block of 14 bytes and a total of 126.
     */
    public static byte[] extractPayload(int total, byte[] packet) {
        int length = readBigEndianInt(packet, 0);
        if (length < 12 || length + 14 > total) {
            return null;
        }
        if (readBigEndianInt(packet, length) + length != total) {
            return null;
        }
        if (readBigEndianInt(packet, 4) == 12 && readBigEndianInt(packet, length + 4) == 7) {
            byte[] payload = new byte[length - 12];
            System.arraycopy(packet, 12, payload, 0, payload.length);
            return payload;
        }
        return null;
    }

    // Reads the four bytes at offset with the lowest byte first.
    public static int readBigEndianInt(byte[] bytes, int offset) {
        int value = 0;
        // Arrays shorter than 4 give 0; an offset whose four bytes pass the end of the array
        // throws.
        if (bytes == null || bytes.length < 4) {
            return 0;
        }
        // Starts at the highest of the four bytes and shifts each one in; adding 256 turns a
        // negative Java byte into 0..255. Example: 0E 00 00 00 at offset 0 gives 14.
        int pos = offset + 3;
        for (int n = 0; n < 4; n++) {
            if (bytes[pos] >= 0) {
                value = (value << 8) + bytes[pos];
                pos--;
            } else {
                value = (value << 8) + bytes[pos] + 256;
                pos--;
            }
        }
        return value;
    }

    /**
     * Returns -98 when not connected, -93 when type is not 1 or 2, and -97 when awaitReply refuses
     * or the remote call fails. It returns -99 without a service, -94 when an earlier command is
     * still pending, and 0 otherwise. Non-null params must have at least one element. With type 1
     * a non-null data is the reply buffer: the call waits for the camera's answer, framed into it
     * (see frameReply), and returns the reply's length, or -97 when none comes within 10 s.
     */
    public final int sendCommand(short code, int type, int[] params, byte[] data) {
        if (!this.connected) {
            return -98;
        }
        if (type <= 0 || type >= 3) {
            return -93;
        }
        if (awaitReply("opeCommand") != 0) {
            return -97;
        }
        Transaction transaction = new Transaction();
        // The transaction's type is 0 for a type 1 call and 1 for a type 2 call.
        transaction.type = type - 1;
        OperationPacket operationPacket = new OperationPacket();
        if (params != null) {
            operationPacket.setParams(params);
        }
        operationPacket.code = code;
        transaction.response = operationPacket;
        // Outgoing data is attached only for type 2; for type 1, data is the reply buffer instead.
        if (data != null && type == 2) {
            DataPacket dataPacket = new DataPacket();
            dataPacket.setPayload(data);
            transaction.data = dataPacket;
        }
        if (params != null) {
            new StringBuilder("Send command:").append(Integer.toString(code & 65535, 16)).append(" param1:").append(Integer.toString(params[0], 16)).append(" retbyte:").append(data);
        } else {
            new StringBuilder("Send command:").append(Integer.toString(code & 65535, 16)).append(" param1: null retbyte:").append(data);
        }
        int result = -99;
        // Only a type 1 call with a buffer waits. replyData and replyLatch are set before sending,
        // so a reply that arrives at once already finds them.
        CountDownLatch latch = data != null && type == 1 ? new CountDownLatch(1) : null;
        this.replyData = latch != null ? data : null;
        this.replyLatch = latch;
        boolean earlierPending = false;
        if (this.service != null) {
            synchronized (this.pendingCommands) {
                // 4117 and 4118 with parameters are filed under params[0], the code that the
                // handler reads from their response.
                if (params == null || !(code == 4117 || code == 4118)) {
                    this.pendingCommands.put(Integer.valueOf(this.sequenceNumber), Integer.valueOf(code));
                } else {
                    this.pendingCommands.put(Integer.valueOf(this.sequenceNumber), Integer.valueOf(params[0]));
                }
                this.sendTimes.put(Integer.valueOf(this.sequenceNumber), Long.valueOf(System.currentTimeMillis()));
                // If another entry is still there, an earlier command has had no reply yet; the
                // command is still sent, but the call returns -94.
                earlierPending = this.pendingCommands.size() >= 2;
            }
            try {
                result = this.service.sendTransaction(transaction) ? 0 : -97;
            } catch (RemoteException unused) {
                result = -97;
            }
            // A failed send takes its entries back out, so the next reply is not matched to it.
            if (result < 0) {
                synchronized (this.pendingCommands) {
                    this.pendingCommands.remove(Integer.valueOf(this.sequenceNumber));
                    this.sendTimes.remove(Integer.valueOf(this.sequenceNumber));
                }
            } else if (earlierPending) {
                result = -94;
            }
        }
        Integer.toString(this.sequenceNumber);
        // Raised also when no service is set and the call returns -99.
        this.sequenceNumber++;
        // Only a successful send waits: up to 10 s for the handler, then it returns the framed
        // length left in replyLength.
        if (result == 0 && latch != null) {
            try {
                result = latch.await(10, TimeUnit.SECONDS) ? this.replyLength : -97;
            } catch (InterruptedException e) {
                result = -97;
            }
            this.replyData = null;
        }
        return result;
    }

    /**
     * The reply as the camera sends it over PTP/IP, little-endian: an End Data block (length, type
     * 12, transaction id, payload) and an Operation Response block (length 14, type 7, response
     * code, transaction id), as extractPayload reads them. Returns their length; what does not fit
     * in the buffer is left out.
     */
    static int frameReply(Transaction transaction, int responseCode, byte[] buffer) {
        // Without a transaction, data or payload, the payload is empty and the result is the two
        // headers alone, 26 bytes.
        byte[] payload = transaction != null && transaction.data != null && transaction.data.payload != null ? transaction.data.payload : new byte[0];
        // Little-endian, matching the low-byte-first reading of readBigEndianInt. Example: 100
        // payload bytes give 126 bytes, a first block of 112 and a response block of 14.
        ByteBuffer reply = ByteBuffer.allocate(26 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
        reply.putInt(12 + payload.length).putInt(12).putInt(0).put(payload);
        reply.putInt(14).putInt(7).putShort((short) responseCode).putInt(0);
        // Copies at most buffer.length bytes but returns the full length, so a result above
        // buffer.length means the copy was cut short.
        System.arraycopy(reply.array(), 0, buffer, 0, Math.min(buffer.length, reply.capacity()));
        return reply.capacity();
    }

    /**
     * The handler runs on a thread of its own, so a caller waiting for a reply on any thread (the
     * main one too) gets it. The camera session hands it the replies (LSBackgroundService).
     */
    private CameraController() {
        this.connected = true;
        HandlerThread replies = new HandlerThread("CameraController");
        replies.start();
        this.internalHandler = new ControllerHandler(this, replies.getLooper());
    }

    /**
     * Stores the service that sendCommand sends through and drops any -1 messages still queued on
     * the handler.
     */
    public final void setService(ILSBackgroundService service) {
        this.service = service;
        Handler handler = this.internalHandler;
        if (handler != null) {
            handler.removeMessages(-1);
        }
    }

    /**
     * Sends code -27128, the same as setPanAngle, with parameters 0 and 90 and no reply buffer, so
     * sendCommand does not wait. It records 90 as the current stop, so setPanAngle steps from
     * there, then pauses 100 ms; an interrupted pause is ignored.
     */
    public final int centerPan() {
        int[] params = {0, 90};
        this.currentPosition = 90;
        int result = sendCommand((short) -27128, 1, params, null);
        try {
            Thread.sleep(100L);
        } catch (InterruptedException unused) {
        }
        return result;
    }

    /**
     * Last panAngle acted on, starting at 0.0; a call within 0.1 degree of it returns true at
     * once.
     */
    private double lastAngle;

    /**
     * Maps a pan angle to one of the stops in angles and sends a move only when the stop changes.
     * Returns true when nothing has to be sent, otherwise whether sendCommand returned 0.
     */
    public final boolean setPanAngle(double panAngle) {
        final class Angle {
            public int angle;
            public double lowDiff;
            public double upDiff;

            Angle(int angle, double lowDiff, double upDiff) {
                this.angle = angle;
                this.lowDiff = lowDiff;
                this.upDiff = upDiff;
            }
        }
        // Stops 0, 90 and 180, each with the two bounds used for the midpoints toward its
        // neighbours; the -360 entries at both ends bound the search.
        Angle[] angles = {new Angle(-360, 0.0d, 0.0d), new Angle(0, 0.0d, 90.0d), new Angle(90, 60.0d, 120.0d), new Angle(180, 90.0d, 180.0d), new Angle(-360, 180.0d, 180.0d)};
        if (Math.abs(this.lastAngle - panAngle) < 0.1d) {
            return true;
        }
        this.lastAngle = panAngle;
        // Example: panAngle 0 gives target 90, and panAngle -30 gives 120.
        double target = 180.0d - (90.0d + panAngle);
        int newPosition = -360;
        // Moves to a neighbouring stop once the target passes the midpoint between the ranges by 3 degrees.
        for (int i = 0; i < 5; i++) {
            if (angles[i].angle == this.currentPosition) {
                // Example at stop 90: it moves down below (90+60)/2-3 = 72 and up above
                // (90+120)/2+3 = 108. So target 120 moves to 180, target 60 moves to 0, and
                // anything from 72 to 108 stays.
                if (((angles[i - 1].upDiff + angles[i].lowDiff) / 2.0d) - 3.0d > target) {
                    newPosition = angles[i - 1].angle;
                }
                if (((angles[i + 1].lowDiff + angles[i].upDiff) / 2.0d) + 3.0d < target) {
                    newPosition = angles[i + 1].angle;
                }
            }
        }
        // No threshold was crossed, so nothing is sent.
        if (newPosition == -360) {
            return true;
        }
        int[] params = {0, newPosition};
        // currentPosition is updated before sending, so it holds the new stop even when the send
        // fails.
        this.currentPosition = newPosition;
        return sendCommand((short) -27128, 1, params, null) == 0;
    }
}
