package com.belvelia.snapbridge.standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * A stand-in for the camera, not the real thing: a PTP/IP responder on a loopback port, with the
 * command and event connections, the init handshake, probes, and the operations the app's jobs
 * send (session, DeviceInfo, storage, object handles and info, thumbnails, GetObject and
 * GetPartialObject, live view, capture; the send mode 0x9520, the list of objects not yet sent
 * 0x9521, the sized GetObject 0x9522; a movie streamed to a UDP port; the large thumbnail 0x90C4).
 * Its objects are the files of the folder it is given, one folder object holding them, all on
 * storage 0x00010001.
 * Start: {@code new PtpIpCamera(folder, port).start()} (port 0 picks a free one; see port()).
 */
public final class PtpIpCamera extends Thread {
    private static final int STORAGE = 0x00010001;
    private static final int FOLDER = 0x01000001;
    private static final int OK = 0x2001;

    private final ServerSocket server;
    private final Map<Integer, File> objects = new LinkedHashMap<>();
    private final List<int[]> events = new ArrayList<>();
    /** The camera's settings (device properties), read and written by the settings screens. */
    private final Map<Integer, Setting> settings = new LinkedHashMap<>();
    private volatile Socket command;
    private volatile Socket event;
    /** Answer the init request with Init Fail (type 5) instead of an ack. */
    public volatile boolean refuseInit;
    /** Leave probe requests unanswered. */
    public volatile boolean dropProbes;
    /** Answer a capture with Device Busy (0x2019), taking no picture. */
    public volatile boolean busy;
    /** Operation codes received, in order. */
    public final List<Integer> received = new ArrayList<>();
    private int nextHandle = FOLDER + 1;
    private boolean liveView;
    /** Objects sent whole (GetObject, or GetPartialObject up to their end); 0x9521 lists the others. */
    private final java.util.Set<Integer> sent = new java.util.HashSet<>();
    /** The movie stream (0x9601): 2 s, a frame every 100 ms of it, from streamAt (0x9602 seeks). */
    private static final int MOVIE_MS = 2000;
    private volatile Thread stream;
    private volatile int streamAt;

    public PtpIpCamera(File folder, int port) throws IOException {
        server = new ServerSocket(port, 2, InetAddress.getLoopbackAddress());
        File[] files = folder.listFiles();
        Arrays.sort(files);
        for (File f : files) objects.put(nextHandle++, f);
        defineSettings();
        setDaemon(true);
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Number of images on the camera (a capture adds one). */
    public synchronized int objectCount() {
        return objects.size();
    }

    /** Number of images not yet sent whole, which the camera asks its Wi-Fi link for. */
    public synchronized int unsentCount() {
        return objects.size() - (int) objects.keySet().stream().filter(sent::contains).count();
    }

    public void close() throws IOException {
        server.close();
        for (Socket s : new Socket[]{command, event}) if (s != null) s.close();
    }

    @Override
    public void run() {
        try {
            command = server.accept();
            DataInputStream in = new DataInputStream(command.getInputStream());
            read(in); // Init Command Request: GUID, name, version
            if (refuseInit) {
                send(command, 5, le(4, 0x2019));
                return;
            }
            send(command, 2, cat(le(4, 1), new byte[16], str16("Stand-in camera"), le(4, 0x10000)));
            event = server.accept();
            read(new DataInputStream(event.getInputStream())); // Init Event Request
            send(event, 4);
            Thread probes = new Thread(this::answerProbes);
            probes.setDaemon(true);
            probes.start();
            while (true) operation(in);
        } catch (IOException e) {
            // connection closed
        }
    }

    private void answerProbes() {
        try {
            DataInputStream in = new DataInputStream(event.getInputStream());
            while (true) {
                ByteBuffer p = read(in);
                if (p.getInt(4) == 13 && !dropProbes) send(event, 14);
            }
        } catch (IOException e) {
            // connection closed
        }
    }

    private void operation(DataInputStream in) throws IOException {
        ByteBuffer req = read(in);
        if (req.getInt(4) != 6) return;
        int phase = req.getInt(8);
        int op = req.getShort(12) & 0xFFFF;
        int tid = req.getInt(14);
        int[] p = new int[3];
        for (int i = 0; 18 + 4 * i < req.limit() && i < 3; i++) p[i] = req.getInt(18 + 4 * i);
        byte[] out = null;
        if (phase == 2) { // data out: Start Data, then End Data
            read(in);
            ByteBuffer end = read(in);
            out = Arrays.copyOfRange(end.array(), 12, end.limit());
        }
        Answer a = answer(op, p, out);
        if (a.data != null) {
            send(command, 9, cat(le(4, tid), le(8, a.data.length)));
            send(command, 12, cat(le(4, tid), a.data));
        }
        byte[] resp = cat(le(2, a.code), le(4, tid));
        for (int v : a.params) resp = cat(resp, le(4, v));
        send(command, 7, resp);
    }

    /** The camera's answer to an operation: the data it sends first (or none), the response code and parameters. */
    public static final class Answer {
        public final byte[] data;
        public final int code;
        public final int[] params;

        Answer(byte[] data, int code, int... params) {
            this.data = data;
            this.code = code;
            this.params = params;
        }
    }

    /**
     * Answers an operation (three parameters) on whichever link it came: PTP/IP here, RFCOMM in the
     * BLE stand-in (stubs.ble.CameraRfcomm); out is the data the phone sent with it, or null.
     */
    public Answer answer(int op, int[] p, byte[] out) throws IOException {
        synchronized (received) {
            received.add(op);
        }
        byte[] data = null;
        int code = OK;
        int[] params = new int[0];
        File f = objects.get(p[0]);
        Answer setting = settingsOperation(op, p[0], out);
        if (setting != null) {
            return setting;
        }
        switch (op) {
            case 0x1001: data = deviceInfo(); break;
            case 0x1002: case 0x1003: case 0x1016: case 0x90C1: case 0x90C2: case 0x90C8:
            case 0x920C: break;
            case 0x9201: case 0x9202: liveView = op == 0x9201; break;
            case 0x1004: data = array(STORAGE); break;
            case 0x1005: data = cat(le(2, 4), le(2, 2), le(2, 0), le(8, 1 << 30), le(8, 1 << 29), le(4, 100), new byte[]{0}, str16("Card")); break;
            case 0x1006: params = new int[]{handles(p[1], p[2]).length}; break;
            case 0x1007: data = array(handles(p[1], p[2])); break;
            case 0x1008: data = p[0] == FOLDER ? objectInfo(0x3001, 0, 0, 0, "100TEST", 0, "20260101T120000") : f == null ? null : objectInfo(f); break;
            case 0x1009: case 0x100A: data = f == null ? null : Files.readAllBytes(f.toPath());
                if (op == 0x1009 && f != null) sent.add(p[0]);
                break;
            case 0x101B: case 0x9522: // 0x9522(handle, size kind, offset): the rest at that size; the files have one size
                if (f != null) {
                    byte[] all = Files.readAllBytes(f.toPath());
                    int from = Math.min(op == 0x9522 ? p[2] : p[1], all.length);
                    data = Arrays.copyOfRange(all, from, op == 0x9522 ? all.length : Math.min(all.length, from + p[2]));
                    params = new int[]{data.length};
                    if (from + data.length == all.length) sent.add(p[0]);
                }
                break;
            case 0x9520: code = p[0] == 17 || p[0] == 34 ? OK : 0x201D; break; // start / end of the camera's send mode
            case 0x9521: data = transferList(); break;
            case 0x1015: data = p[0] == 0x5001 ? new byte[]{100} : p[0] == 0xD1A2 ? new byte[]{(byte) (liveView ? 1 : 0)} : null; break;
            case 0x90C7: case 0x941C: data = takeEvents(op); break;
            case 0x9203: data = liveViewFrame(); break;
            case 0x9207: code = capture(); break;
            case 0x90C4: data = f == null ? null : Files.readAllBytes(f.toPath()); break;
            case 0x9605: data = le(4, MOVIE_MS); break;
            case 0x9601: stream(p[1]); data = le(4, 1); break;
            case 0x9602: streamAt = p[1]; break;
            case 0x9604: stream = null; break;
            default: code = 0x2005; // operation not supported
        }
        if ((op == 0x1008 || op == 0x1009 || op == 0x100A || op == 0x101B || op == 0x9522 || op == 0x1015) && data == null) code = 0x2009;
        return new Answer(data, code, params);
    }

    /** A setting of the camera (device property): PTP data type, current value, the values it takes (none: any). */
    private static final class Setting {
        final int type;
        byte[] value;
        final int[] values;

        Setting(int type, byte[] value, int... values) {
            this.type = type;
            this.value = value;
            this.values = values;
        }
    }

    /** The settings' first values: switches and lists are one byte (the channel two), texts PTP strings. */
    private void defineSettings() {
        for (int code : new int[]{0xD319, 0xD320, 0xD329, 0xD333, 0xD334, 0xD335, 0xD339, 0xD344, 0xD346, 0xD347,
                0xD34A, 0xD34C, 0xDF52, 0xDF53, 0xDF65, 0xDF66}) {
            settings.put(code, new Setting(2, le(1, 0), 0, 1));
        }
        int[][] lists = {{0xD330, 0, 0, 2}, {0xD331, 1, 0, 3}, {0xD332, 1, 0, 2}, {0xD34B, 3, 1, 5}, {0xD34E, 0, 0, 3},
            {0xD34F, 0, 0, 10}, {0xD350, 1, 1, 2}, {0xD341, 6, 1, 11}}; // code, value, first, last
        for (int[] l : lists) {
            int[] values = new int[l[3] - l[2] + 1];
            for (int i = 0; i < values.length; i++) values[i] = l[2] + i;
            settings.put(l[0], new Setting(l[0] == 0xD341 ? 4 : 2, le(l[0] == 0xD341 ? 2 : 1, l[1]), values));
        }
        defineRemoteSettings();
        String[][] texts = {{"5011", "20260101T120000"}, {"501F", ""}, {"DF54", ""}, {"DF64", ""}, {"D338", "STANDIN-CAM-0042"},
            {"D340", "camera-passphrase"}, {"D342", "192.168.1.1"}, {"D343", "255.255.255.0"}};
        for (String[] t : texts) settings.put(Integer.parseInt(t[0], 16), new Setting(0xFFFF, str16(t[1])));
    }

    /**
     * The remote-recording settings (the CS screens): code, data type (2 UINT8, 3 INT16 held as its
     * 16 bits, 4 UINT16), first value, then the values the camera takes.
     */
    private void defineRemoteSettings() {
        int[][] remote = {{0xD304, 2, 0, 0, 1, 2, 3, 4, 5}, {0xD0A0, 2, 0x0A, 0x0A, 0x14, 0x1E, 0x28, 0x32, 0x3C, 0x46, 0x50, 0x5A, 0x64},
            {0xD325, 2, 0, 0, 1}, {0xD314, 2, 0, 0, 1}, {0xD0AA, 2, 0, 0, 1}, {0x5013, 4, 0x0A, 0x0A, 0x14}, {0xD326, 2, 1, 1, 2},
            {0xD345, 2, 0, 0, 0x0A, 0x14, 0x1E}, {0xD321, 2, 0, 0, 1, 2, 3}, {0xD327, 2, 0, 0, 1}, {0x5005, 4, 2, 2, 4, 5, 6, 0x1001},
            {0xD328, 2, 0, 0, 1, 2}, {0x5010, 3, 0, 2000, 1666, 1333, 1000, 666, 333, 0, -333, -666, -1000, -1333, -1666, -2000},
            {0xD348, 4, 0x32, 0x32, 0x64, 0x12C, 0x258}, {0xD322, 2, 0x14, 0x14, 0x28, 0x3C, 0x64, 0x96},
            {0xD323, 4, 0x32, 0x32, 0x64, 0x12C, 0x258}, {0xD324, 4, 0x14, 0x14, 0x32, 0x64, 0x12C}, {0xD349, 2, 0, 0, 1}};
        for (int[] r : remote) {
            int[] values = new int[r.length - 3];
            for (int i = 0; i < values.length; i++) values[i] = r[1] == 3 ? r[i + 3] & 0xFFFF : r[i + 3];
            settings.put(r[0], new Setting(r[1], le(r[1] == 2 ? 1 : 2, r[2]), values));
        }
    }

    /** The value of a setting, as the camera holds it (a text without its PTP length and NUL). */
    public synchronized Object setting(int code) {
        Setting s = settings.get(code);
        if (s.type != 0xFFFF) return (int) ByteBuffer.wrap(Arrays.copyOf(s.value, 4)).order(ByteOrder.LITTLE_ENDIAN).getInt();
        return s.value[0] == 0 ? "" : new String(s.value, 1, 2 * (s.value[0] - 1), java.nio.charset.StandardCharsets.UTF_16LE);
    }

    /**
     * The settings screens' operations, answered here (else null): 0x1014 GetDevicePropDesc and vendor 0x9F01 (the
     * values selectable now, here all of them): code, type, get/set, default and current value, then an
     * enumeration; 0x1015 the value; 0x1016 a new value, refused (0x201C) when it is not one the setting takes;
     * 0x100F formats the card (its objects are gone); 0xDF63 set resets the settings; 0x9610 (offline after a settings reset) and 0x9611
     * (register a remote) are acknowledged.
     */
    private synchronized Answer settingsOperation(int op, int code, byte[] out) {
        Setting s = settings.get(code);
        boolean property = s != null && (op == 0x1014 || op == 0x1015 || op == 0x1016 || op == 0x9F01);
        boolean reset = op == 0x1016 && code == 0xDF63; // reset all settings
        if (!property && !reset && op != 0x100F && op != 0x9610 && op != 0x9611) {
            return null;
        }
        byte[] data = null;
        int result = OK;
        if (op == 0x100F) {
            objects.clear();
        } else if (reset) {
            defineSettings();
        } else if (!property) {
            // acknowledged
        } else if (op == 0x1015) {
            data = s.value;
        } else if (op == 0x1016) {
            byte[] value = out == null ? new byte[0] : out;
            int v = value.length == 0 ? -1 : (int) ByteBuffer.wrap(Arrays.copyOf(value, 4)).order(ByteOrder.LITTLE_ENDIAN).getInt();
            boolean taken = s.values.length == 0 ? value.length > 0 : value.length == s.value.length && Arrays.stream(s.values).anyMatch(x -> x == v);
            if (taken) s.value = value; else result = 0x201C;
        } else {
            data = cat(le(2, code), le(2, s.type), new byte[]{1}, s.value, s.value, new byte[]{(byte) (s.values.length == 0 ? 0 : 2)});
            if (s.values.length > 0) {
                data = cat(data, le(2, s.values.length));
                for (int v : s.values) data = cat(data, le(s.value.length, v));
            }
        }
        return new Answer(data, result);
    }

    /** The device properties of DeviceInfo: the battery level and the settings. */
    private byte[] propertyCodes() {
        byte[] list = cat(le(4, settings.size() + 1), le(2, 0x5001));
        for (int code : settings.keySet()) list = cat(list, le(2, code));
        return list;
    }

    private int[] handles(int format, int parent) {
        if (format == 0x3001) return new int[]{FOLDER};
        int[] h = new int[objects.size()];
        int i = 0;
        for (int k : objects.keySet()) h[i++] = k;
        return h;
    }

    /**
     * 0x9521: "@NCLSLST", u32 length, u8 type 1, 3 pad, u32, u32, 16-byte name, u32 entry count,
     * u32, then per object not yet sent {u32 handle, u16 format, u8 0, u8 flag 0}, "@NCLSEND".
     */
    private byte[] transferList() {
        byte[] entries = new byte[0];
        int n = 0;
        for (int h : objects.keySet()) {
            if (sent.contains(h)) continue;
            entries = cat(entries, le(4, h), le(2, format(objects.get(h))), new byte[2]);
            n++;
        }
        byte[] tail = cat(le(4, 0), le(4, 0), new byte[16], le(4, n), le(4, 0), entries, "@NCLSEND".getBytes());
        return cat("@NCLSLST".getBytes(), le(4, 16 + tail.length), new byte[]{1, 0, 0, 0}, tail);
    }

    /** A capture adds the folder's first file again as a new object and reports it. */
    private synchronized int capture() {
        if (busy) return 0x2019;
        int handle = nextHandle++;
        objects.put(handle, objects.values().iterator().next());
        synchronized (events) {
            events.add(new int[]{0x4002, handle}); // ObjectAdded
            events.add(new int[]{0x400D, 0});      // CaptureComplete
        }
        return OK;
    }

    /** 0x90C7: u16 count, {u16 code, u32 param}; 0x941C: u32 count, {u16 code, u16 1, u32 param}. */
    private byte[] takeEvents(int op) {
        synchronized (events) {
            byte[] out = le(op == 0x90C7 ? 2 : 4, events.size());
            for (int[] e : events) out = op == 0x90C7 ? cat(out, le(2, e[0]), le(4, e[1])) : cat(out, le(2, e[0]), le(2, 1), le(4, e[1]));
            events.clear();
            return out;
        }
    }

    /** A 384-byte big-endian header, the JPEG length at offset 4, then the first file's bytes. */
    private byte[] liveViewFrame() throws IOException {
        byte[] jpeg = Files.readAllBytes(objects.values().iterator().next().toPath());
        byte[] header = new byte[384];
        ByteBuffer.wrap(header).putInt(0, 384).putInt(4, jpeg.length);
        return cat(header, jpeg);
    }

    /**
     * Sends the movie to the app's UDP port on loopback: each frame a 56-byte big-endian header
     * (byte 1 type 1, sequence at 2, rotation quaternion at 16, position in ms at 36) and a small
     * gray JPEG, then 160 bytes of mu-law silence after a 12-byte header (type 0).
     */
    private void stream(int port) throws IOException {
        BufferedImage gray = new BufferedImage(16, 8, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(gray, "jpg", jpeg);
        streamAt = 0;
        stream = new Thread(() -> {
            try (DatagramSocket socket = new DatagramSocket()) {
                InetAddress app = InetAddress.getLoopbackAddress();
                for (short sequence = 0; stream == Thread.currentThread() && streamAt <= MOVIE_MS; sequence++) {
                    ByteBuffer frame = ByteBuffer.allocate(56 + jpeg.size());
                    frame.put(1, (byte) 1).putShort(2, sequence).putFloat(16, 1f).putInt(36, streamAt);
                    frame.position(56);
                    frame.put(jpeg.toByteArray());
                    socket.send(new DatagramPacket(frame.array(), frame.capacity(), app, port));
                    byte[] sound = new byte[172];
                    Arrays.fill(sound, 12, sound.length, (byte) 0xFF);
                    socket.send(new DatagramPacket(sound, sound.length, app, port));
                    streamAt += 100;
                    Thread.sleep(40);
                }
            } catch (IOException | InterruptedException e) {
                // stream ended
            }
        });
        stream.setDaemon(true);
        stream.start();
    }

    private byte[] deviceInfo() {
        int[] ops = {0x1001, 0x1002, 0x1003, 0x1004, 0x1005, 0x1006, 0x1007, 0x1008, 0x1009, 0x100A,
            0x1015, 0x1016, 0x101B, 0x90C1, 0x90C2, 0x90C7, 0x90C8, 0x9201, 0x9202, 0x9203, 0x9207, 0x920C, 0x941C, 0x9520, 0x9521, 0x9522,
            0x9601, 0x9602, 0x9604, 0x9605};
        byte[] opList = le(4, ops.length);
        for (int op : ops) opList = cat(opList, le(2, op));
        return cat(le(2, 100), le(4, 0), le(2, 0), new byte[]{0}, le(2, 0), opList, le(4, 0),
            propertyCodes(), le(4, 0), le(4, 0),
            str16("Stand-in"), str16("KeyMission 360"), str16("1.0"), str16("0001"));
    }

    /** A movie (MP4 or MOV) has the MP4 format 0xB982, anything else is a JPEG (0x3801). */
    private static int format(File f) {
        String name = f.getName().toUpperCase();
        return name.endsWith(".MP4") || name.endsWith(".MOV") ? 0xB982 : 0x3801;
    }

    /** The file's ObjectInfo: its format, size, pixel size (0 when not a readable image; the thumbnail is the file) and time. */
    private static byte[] objectInfo(File f) {
        BufferedImage image = null;
        try {
            image = format(f) == 0x3801 ? ImageIO.read(f) : null;
        } catch (IOException e) {
            // not a picture that can be read: no pixel size
        }
        int w = image == null ? 0 : image.getWidth();
        int h = image == null ? 0 : image.getHeight();
        String time = new java.text.SimpleDateFormat("yyyyMMdd'T'HHmmss").format(new java.util.Date(f.lastModified()));
        return objectInfo(format(f), (int) f.length(), w, h, f.getName(), FOLDER, time);
    }

    private static byte[] objectInfo(int format, int size, int w, int h, String name, int parent, String time) {
        return cat(le(4, STORAGE), le(2, format), le(2, 0), le(4, size), le(2, format == 0x3001 ? 0 : 0x3801), le(4, size),
            le(4, w), le(4, h), le(4, w), le(4, h), le(4, 24), le(4, parent), le(2, format == 0x3001 ? 1 : 0),
            le(4, 0), le(4, 0), str16(name), str16(time), str16(time), new byte[]{0});
    }

    private static byte[] array(int... values) {
        byte[] out = le(4, values.length);
        for (int v : values) out = cat(out, le(4, v));
        return out;
    }

    /** PTP string: character count with the NUL, UTF-16LE characters, NUL. */
    private static byte[] str16(String s) {
        byte[] out = {(byte) (s.length() + 1)};
        for (char c : s.toCharArray()) out = cat(out, le(2, c));
        return cat(out, le(2, 0));
    }

    private static byte[] le(int n, long v) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (v >> (8 * i));
        return b;
    }

    private static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }

    private static ByteBuffer read(DataInputStream in) throws IOException {
        int len = Integer.reverseBytes(in.readInt());
        byte[] all = new byte[len];
        ByteBuffer.wrap(all).order(ByteOrder.LITTLE_ENDIAN).putInt(len);
        in.readFully(all, 4, len - 4);
        return ByteBuffer.wrap(all).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static void send(Socket s, int type, byte[]... payload) throws IOException {
        byte[] body = cat(payload);
        OutputStream out = s.getOutputStream();
        synchronized (s) {
            out.write(cat(le(4, 8 + body.length), le(4, type), body));
            out.flush();
        }
    }
}
