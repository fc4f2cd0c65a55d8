/*
 * Receives camera datagrams on UDP port 38001 and uses a header byte to split them into image
 * frames and mu-law audio. The receive thread stores each image packet in a ring of 20 buffers,
 * moves latestIndex forward and measures the arrival interval. It runs audio through AudioDecoder
 * and hands the PCM samples to audioListener. A second thread reads the ring behind it, decodes
 * each frame to a Bitmap and passes it with its header values to frameListener, paced by the
 * measured interval. Both threads run while socket is non-null.
 */
package com.ixsavo.liveview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaCodec;
import android.os.Handler;

import java.io.IOException;
import java.lang.reflect.Array;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.LinkedList;

public final class FrameReceiver {
    /**
     * Shared by both threads and set to null by stop(), which ends their loops; volatile so they
     * see the change.
     */
    volatile DatagramSocket socket;
    private ReceiverListener receiverListener = null;
    public FrameListener frameListener = null;
    public PcmListener audioListener = null;
    /**
     * Created along with the object, so the constructing thread needs a Looper.
     */
    private Handler uiHandler = new Handler();
    AudioDecoder decoder = new AudioDecoder();
    /**
     * Ring of 20 packet copies, with frameLengths holding the received length for each slot (-1
     * while a slot is empty).
     */
    byte[][] frameBuffers = (byte[][]) null;
    int[] frameLengths = null;
    /**
     * Slot of the newest stored frame, -1 before the first; written only by the receive thread.
     */
    volatile int latestIndex = 0;
    /**
     * Mean gap between image arrivals in ms, taken over the last 100 or fewer arrivals, which
     * arrivalTimes holds newest first.
     */
    long frameIntervalMs = 0;
    LinkedList<Long> arrivalTimes = new LinkedList<>();
    /**
     * Copy of the last decoded samples given to audioListener, and the value it returned for them.
     */
    short[] lastAudio = null;
    int lastAudioResult = 0;
    private Thread receiveThread = null;
    private Thread frameThread = null;

    public interface PcmListener {
        int onAudio(short[] samples);
    }

    /**
     * Stops any earlier run, binds the socket, resets the ring and timing, then starts the receive
     * and frame threads; returns 0, or -1 when binding fails.
     */
    public final int start(ReceiverListener receiverListener) {
        // The old socket must release port 38001 before it is bound again (stop() closes it).
        // Otherwise the new DatagramSocket throws, and start returns -1.
        stop();
        this.receiverListener = receiverListener;
        try {
            this.socket = new DatagramSocket(38001);
            this.frameLengths = new int[20];
            Arrays.fill(this.frameLengths, -1);
            this.frameBuffers = (byte[][]) Array.newInstance(byte.class, 20, 65536);
            this.latestIndex = -1;
            this.frameIntervalMs = 0L;
            this.arrivalTimes.clear();
            this.receiveThread = new Thread() {
                @Override // java.lang.Thread, java.lang.Runnable
                public final void run() {
                    short lastSequence = -1;
                    // Priority -1 is one step more favourable than the default 0.
                    android.os.Process.setThreadPriority(-1);
                    try {
                        byte[] data = new byte[65536];
                        while (FrameReceiver.this.socket != null) {
                            // Zeroed each time, so bytes left from a longer earlier packet do not
                            // end up in the stored copy.
                            Arrays.fill(data, (byte) 0);
                            DatagramPacket packet = new DatagramPacket(data, data.length);
                            DatagramSocket receiveSocket = FrameReceiver.this.socket;
                            if (receiveSocket != null) {
                                // Blocks until a packet arrives; closing the socket in stop()
                                // makes it throw SocketException, which ends the thread.
                                receiveSocket.receive(packet);
                                ByteBuffer header = ByteBuffer.wrap(data, 0, 56);
                                header.order(ByteOrder.BIG_ENDIAN);
                                // Payload type 0 is mu-law audio, any other type is an image frame.
                                if (((byte) (header.get(1) & Byte.MAX_VALUE)) != 0) {
                                    // Image packets shorter than the 56-byte header are dropped.
                                    if (packet.getLength() < 56) {
                                        continue;
                                    }
                                    short sequence = header.getShort(2);
                                    if (sequence - 1 > lastSequence) {
                                        new StringBuilder("image [").append((int) lastSequence).append(">").append((int) sequence).append("]");
                                    }
                                    FrameReceiver.this.arrivalTimes.addFirst(Long.valueOf(System.currentTimeMillis()));
                                    if (FrameReceiver.this.arrivalTimes.size() > 100) {
                                        FrameReceiver.this.arrivalTimes.removeLast();
                                    }
                                    // Example: 100 timestamps spanning 3300 ms give an interval of
                                    // 33 ms.
                                    FrameReceiver.this.frameIntervalMs = (FrameReceiver.this.arrivalTimes.getFirst().longValue() - FrameReceiver.this.arrivalTimes.getLast().longValue()) / FrameReceiver.this.arrivalTimes.size();
                                    // The slot after latestIndex, wrapping from 19 to 0;
                                    // latestIndex moves last, after the slot and its length are
                                    // stored.
                                    int nextIndex = FrameReceiver.this.latestIndex + 1;
                                    if (nextIndex >= 20) {
                                        nextIndex = 0;
                                    }
                                    FrameReceiver.this.frameBuffers[nextIndex] = (byte[]) data.clone();
                                    FrameReceiver.this.frameLengths[nextIndex] = packet.getLength();
                                    FrameReceiver.this.latestIndex = nextIndex;
                                    lastSequence = sequence;
                                } else if (packet.getLength() >= 12 && packet.getLength() <= 172) {
                                    AudioDecoder audioDecoder = FrameReceiver.this.decoder;
                                    int length = packet.getLength() - 12;
                                    // Timeout 0: when no input buffer is free, this packet's audio
                                    // is dropped.
                                    int inputIndex = audioDecoder.decoder.dequeueInputBuffer(0L);
                                    if (inputIndex >= 0 && inputIndex < audioDecoder.inputBuffers.length) {
                                        ByteBuffer inputBuffer = audioDecoder.inputBuffers[inputIndex];
                                        inputBuffer.put(data, 12, length);
                                        audioDecoder.decoder.queueInputBuffer(inputIndex, 0, length, 0L, 0);
                                        // Cleared after queueing, so the next put into this buffer
                                        // starts at position 0.
                                        inputBuffer.clear();
                                    }
                                    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                                    // Also non-blocking, and at most one output buffer is drained
                                    // per packet; a negative index (nothing ready, or a format or
                                    // buffer change) gives no samples.
                                    int outputIndex = audioDecoder.decoder.dequeueOutputBuffer(bufferInfo, 0L);
                                    short[] samples = null;
                                    if (outputIndex >= 0 && outputIndex < audioDecoder.outputBuffers.length) {
                                        ShortBuffer shortBuffer = audioDecoder.outputBuffers[outputIndex].asShortBuffer();
                                        // bufferInfo size and offset are counted in bytes and
                                        // halved for 16-bit samples.
                                        short[] decoded = new short[bufferInfo.size / 2];
                                        shortBuffer.position(bufferInfo.offset / 2);
                                        shortBuffer.get(decoded, 0, decoded.length);
                                        audioDecoder.decoder.releaseOutputBuffer(outputIndex, false);
                                        samples = decoded;
                                    }
                                    if (FrameReceiver.this.audioListener != null && samples != null && samples.length > 0) {
                                        FrameReceiver.this.lastAudio = (short[]) samples.clone();
                                        FrameReceiver.this.lastAudioResult = FrameReceiver.this.audioListener.onAudio(samples);
                                    }
                                }
                            } else {
                                return;
                            }
                        }
                    } catch (SocketException e) {
                        e.printStackTrace();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
            };
            this.receiveThread.start();
            this.frameThread = new Thread() {
                // Waits until ten frames are buffered, then hands them out paced by the measured
                // arrival interval: faster when the buffer runs full, slower when it runs low.
                @Override // java.lang.Thread, java.lang.Runnable
                public final void run() {
                    try {
                        // index is the slot read last, while lastIndex equal to latestIndex means
                        // the reader has caught up with the receiver.
                        int lastIndex = -1;
                        long currentTimeMillis = System.currentTimeMillis();
                        int index = -1;
                        boolean buffering = true;
                        // The loop ends once stop() sets socket to null. stop() joins this thread.
                        while (FrameReceiver.this.socket != null) {
                            if (buffering) {
                                if (FrameReceiver.this.latestIndex < 10) {
                                    Thread.sleep(5L, 0);
                                    continue;
                                }
                                currentTimeMillis = System.currentTimeMillis();
                                buffering = false;
                            }
                            // Caught up, so it sleeps 5 ms and checks again.
                            if (lastIndex == FrameReceiver.this.latestIndex) {
                                Thread.sleep(5L, 0);
                            } else {
                                float[] quaternion = new float[4];
                                int nextIndex = index + 1;
                                if (nextIndex >= 20) {
                                    nextIndex = 0;
                                }
                                byte[] frame = (byte[]) FrameReceiver.this.frameBuffers[nextIndex].clone();
                                // Header fields are big-endian: floats at 16, 20, 24 and 28 form
                                // the quaternion, followed by a short at 32, an int at 36, a short
                                // at 42, a byte at 44 and shorts at 48, 50 and 52; the image
                                // starts at byte 56.
                                ByteBuffer header = ByteBuffer.wrap(frame, 0, 56);
                                header.order(ByteOrder.BIG_ENDIAN);
                                quaternion[0] = header.getFloat(16);
                                quaternion[1] = header.getFloat(20);
                                quaternion[2] = header.getFloat(24);
                                quaternion[3] = header.getFloat(28);
                                int headerShort32 = ((frame[32] & 255) << 8) + (frame[33] & 255);
                                int headerInt36 = ((frame[36] & 255) << 24) + ((frame[37] & 255) << 16) + ((frame[38] & 255) << 8) + (frame[39] & 255);
                                int headerShort42 = ((frame[42] & 255) << 8) + (frame[43] & 255);
                                int headerByte44 = frame[44] & 255;
                                int headerShort48 = ((frame[48] & 255) << 8) + (frame[49] & 255);
                                int headerShort50 = ((frame[50] & 255) << 8) + (frame[51] & 255);
                                int headerShort52 = ((frame[52] & 255) << 8) + (frame[53] & 255);
                                try {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inScaled = false;
                                    // Decodes the bytes after the header up to the received
                                    // length; a null Bitmap from undecodable data is still passed
                                    // on.
                                    Bitmap bitmap = BitmapFactory.decodeByteArray(frame, 56, FrameReceiver.this.frameLengths[nextIndex] - 56, options);
                                    FrameReceiver.this.frameListener.onFrame(bitmap, headerShort32, quaternion, headerInt36, headerShort42, headerByte44, headerShort48, headerShort50, headerShort52);
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                    System.gc();
                                }
                                long interval = FrameReceiver.this.frameIntervalMs;
                                int latest = FrameReceiver.this.latestIndex;
                                // More than 15 slots behind the newest frame (counting around the
                                // ring) cuts the wait to 75 %, and fewer than 5 behind stretches
                                // it to 125 %. Example: reading slot 18 with latest 14 is 16
                                // behind, so 33 ms becomes 24.
                                if ((nextIndex < latest && nextIndex + 15 < latest) || (nextIndex > latest && (nextIndex - 20) + 15 < latest)) {
                                    interval *= 0.75f;
                                } else if ((nextIndex < latest && nextIndex + 5 > latest) || (nextIndex > latest && (nextIndex - 20) + 5 > latest)) {
                                    interval *= 1.25f;
                                }
                                // Sleeps only for the part of the interval that handling this
                                // frame left, measured from the end of the previous frame.
                                long elapsed = System.currentTimeMillis() - currentTimeMillis;
                                if (elapsed < interval) {
                                    Thread.sleep(interval - elapsed, 0);
                                }
                                currentTimeMillis = System.currentTimeMillis();
                                lastIndex = nextIndex;
                                index = lastIndex;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            this.frameThread.start();
            return 0;
        } catch (SocketException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Called on the frame thread with each decoded Bitmap (possibly null) and the header values
     * read in the frame loop.
     */
    public interface FrameListener {
        void onFrame(Bitmap bitmap, int headerShort32, float[] quaternion, int headerInt36, int headerShort42, int headerByte44, int headerShort48, int headerShort50, int headerShort52);
    }

    public interface ReceiverListener {
    }

    /**
     * Closes and clears the socket, which ends both loops, then waits for both threads to finish;
     * it returns 0 and also works when nothing is running.
     */
    public final int stop() {
        if (this.socket != null) {
            this.socket.close();
            this.socket = null;
        }
        if (this.receiveThread != null) {
            try {
                this.receiveThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (this.frameThread != null) {
            try {
                this.frameThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        this.receiverListener = null;
        return 0;
    }
}
