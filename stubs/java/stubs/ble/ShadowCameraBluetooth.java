package stubs.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

/**
 * Stand-in for the phone's classic Bluetooth side towards the {@link BleCameraPeer} cameras (not
 * the real stack): a discovery finds the cameras, a bond request to one is accepted by it, an RFCOMM
 * socket to one reaches its {@link CameraRfcomm} side. Use with {@code @Config(shadows =
 * {ShadowCameraBluetooth.Adapter.class, ShadowCameraBluetooth.Device.class, ShadowCameraBluetooth.Socket.class})}.
 */
public final class ShadowCameraBluetooth {
    private ShadowCameraBluetooth() {
    }

    @Implements(BluetoothAdapter.class)
    public static class Adapter extends ShadowBluetoothAdapter {
        @Override
        @Implementation
        protected boolean startDiscovery() {
            super.startDiscovery();
            BleCameraPeer.discoveryStarted();
            return true;
        }
    }

    @Implements(BluetoothDevice.class)
    public static class Device extends ShadowBluetoothDevice {
        @RealObject
        private BluetoothDevice device;

        @Override
        @Implementation
        protected boolean createBond() {
            BleCameraPeer peer = BleCameraPeer.at(device);
            if (peer == null) {
                return super.createBond();
            }
            peer.bond();
            return true;
        }

        /** The hidden call the app makes by reflection: a socket to the camera's RFCOMM channel. */
        @Implementation
        protected BluetoothSocket createInsecureRfcommSocket(int channel) throws IOException {
            BleCameraPeer peer = BleCameraPeer.at(device);
            if (peer == null) {
                throw new IOException("no RFCOMM service");
            }
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            ((Socket) Shadow.extract(socket)).port = peer.rfcommPort();
            return socket;
        }
    }

    /** An RFCOMM socket of the phone: a loopback TCP connection to the camera's RFCOMM side. */
    @Implements(BluetoothSocket.class)
    public static class Socket {
        int port;
        private java.net.Socket link;

        @Implementation
        protected void connect() throws IOException {
            link = new java.net.Socket(InetAddress.getLoopbackAddress(), port);
        }

        @Implementation
        protected InputStream getInputStream() throws IOException {
            return link.getInputStream();
        }

        @Implementation
        protected OutputStream getOutputStream() throws IOException {
            return link.getOutputStream();
        }

        @Implementation
        protected boolean isConnected() {
            return link != null && !link.isClosed();
        }

        @Implementation
        protected void close() throws IOException {
            if (link != null) {
                link.close();
            }
        }
    }
}
