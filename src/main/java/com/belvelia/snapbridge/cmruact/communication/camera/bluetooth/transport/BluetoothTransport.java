/*
 * Holds the single RFCOMM connection that every camera link shares, and moves raw bytes over it.
 * connect opens the socket and its streams using the device and packet size that
 * BluetoothCameraLink stores in the package-visible fields. write and read then use those streams,
 * and readAuthMessage parses handshake replies on top of read. disconnect closes and clears the
 * streams and the socket, after which write returns false and read returns null.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.bluetooth.transport;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.SystemClock;
import android.util.Log;

import com.belvelia.snapbridge.cmruact.util.MessageFormatter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class BluetoothTransport {
    /**
     * Created eagerly, so getInstance never returns null, and its state is shared by all callers.
     */
    private static BluetoothTransport INSTANCE = new BluetoothTransport();
    BluetoothDevice device;
    int maxPacketSize;
    private InputStream input;
    private BluetoothSocket socket;
    private OutputStream output;

    private BluetoothTransport() {
        this.device = null;
        this.socket = null;
        this.maxPacketSize = 0;
        this.input = null;
        this.output = null;
    }

    public static BluetoothTransport getInstance() {
        return INSTANCE;
    }

    /**
     * Returns false without writing when there is no output stream or data is empty; an
     * IOException is logged and also gives false.
     */
    public final boolean write(byte[] data) {
        if (null != this.output && 0 < data.length) {
            try {
                this.output.write(data);
                return true;
            } catch (IOException e) {
                Log.getStackTraceString(e);
            }
        }
        return false;
    }

    final byte[] read(int length) {
        if (0 >= length) {
            return null;
        }
        if (null == this.input) {
            return null;
        }
        // Polls available() and reads only what is there, sleeping 1 ms between polls. It stops
        // when exactly length bytes have arrived or 10 seconds have passed since the call began. A
        // partial read at the timeout returns null, not the bytes received so far.
        byte[] result = new byte[length];
        long b = System.currentTimeMillis();
        try {
            boolean isGet = false;
            int readSumSize = 0;
            do {
                if (null == this.input) {
                    return null;
                }
                int bytesAvailable = this.input.available();
                int reqSize = length - readSumSize;
                if (0 < bytesAvailable) {
                    // Capped at what is still needed, so bytes that belong to the next packet stay
                    // in the stream.
                    if (bytesAvailable > reqSize) {
                        bytesAvailable = reqSize;
                    }
                    StringBuilder stringBuilder = new StringBuilder("read readSumSize:");
                    stringBuilder.append(readSumSize);
                    stringBuilder.append(" reqSize:");
                    stringBuilder.append(bytesAvailable);
                    int count = this.input.read(result, readSumSize, bytesAvailable);
                    // The number of read bytes must be greater than 0
                    if (0 < count) {
                        readSumSize += count;
                        if (readSumSize >= length) {
                            isGet = true;
                            break;
                        }
                    }
                }

                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    Log.getStackTraceString(e);
                }
            } while (System.currentTimeMillis() - b <= 10000);
            return isGet ? result : null;
        } catch (NullPointerException | IOException e) {
            // Stream errors are logged and turned into a null result.
            Log.getStackTraceString(e);
        }
        return null;
    }

    public final boolean connect() {
        boolean ret = false;
        if (null != this.device) {
            int i = 0;
            boolean connected = false;

            while (!connected) {
                try {
                    // Opens an insecure RFCOMM socket on channel 1 through reflection, looking the
                    // method up by name on the device's runtime class.
                    this.socket = (BluetoothSocket) this.device.getClass().getMethod("createInsecureRfcommSocket", new Class[]{Integer.TYPE}).invoke(this.device, new Object[]{1});
                    this.socket.connect();
                    this.input = this.socket.getInputStream();
                    this.output = this.socket.getOutputStream();
                    connected = true;
                    MessageFormatter.formatMessageTriple("BT"," connect"," Success");

                } catch (NoSuchMethodException | InvocationTargetException | IOException | IllegalAccessException e) {
                    Log.getStackTraceString(e);
                    MessageFormatter.formatMessageTriple("BT"," connect"," Error");
                    // At most three attempts, 2 seconds apart; each failure calls disconnect
                    // first, so the failed socket and its streams are closed before the next try.
                    ++i;
                    disconnect();
                    if (i < 3) {
                        SystemClock.sleep(2000);
                    } else {
                        break;
                    }
                }
            }
            ret = connected;
        }
        return ret;
    }

    public final void disconnect() {
        if (null != this.socket) {
            try {
                // Streams are closed before the socket; an IOException at any step skips the rest,
                // leaving the later fields set.
                if (null != this.input) {
                    this.input.close();
                    this.input = null;
                }
                if (null != this.output) {
                    this.output.close();
                    this.output = null;
                }
                if (null != this.socket) {
                    this.socket.close();
                    MessageFormatter.formatMessageTriple("BT"," disconnect from smartPhone"," Success");
                    this.socket = null;
                }
            } catch (IOException e) {
                Log.getStackTraceString(e);
                MessageFormatter.formatMessageTriple("BT"," disconnect from smartPhone"," Error");
            }
        }
    }

    public final boolean isConnected() {
        return null != this.socket && this.socket.isConnected();
    }

    public final AuthMessage readAuthMessage() {
        byte[] readStaticBytes = read(8);
        AuthMessage authMessage = new AuthMessage();
        if (!(null == readStaticBytes || readStaticBytes.length < 8)) {
            ByteBuffer staticHeaderData = ByteBuffer.wrap(readStaticBytes);
            staticHeaderData.order(ByteOrder.LITTLE_ENDIAN);
            authMessage.magic = staticHeaderData.getShort();
            authMessage.kind = staticHeaderData.getShort();
            authMessage.length = staticHeaderData.getInt();
        } else {
            authMessage = null;
        }
        AuthMessage authMessage2 = authMessage;
        if (null == authMessage2) {
            return null;
        }
        // Only the fixed 16-byte payload is accepted. The magic is not checked here, and kind is
        // left for the caller to check.
        if (authMessage2.length != authMessage2.challenge.length + authMessage2.response.length) {
            return null;
        }
        readStaticBytes = read(authMessage2.length);
        if (readStaticBytes == null || authMessage2.length != readStaticBytes.length) {
            authMessage2 = null;
        } else {
            ByteBuffer fullHeaderData = ByteBuffer.wrap(readStaticBytes);
            fullHeaderData.order(ByteOrder.LITTLE_ENDIAN);
            for (int i = 0; i < authMessage2.challenge.length; ++i) {
                authMessage2.challenge[i] = fullHeaderData.get();
            }
            for (int i = 0; i < authMessage2.response.length; ++i) {
                authMessage2.response[i] = fullHeaderData.get();
            }
        }
        return null != authMessage2 ? authMessage2 : null;
    }
}
