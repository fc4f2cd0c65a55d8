package stubs.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * Stand-in for the phone's classic Bluetooth side towards the {@link BleCameraPeer} cameras (not
 * the real stack): a discovery finds the cameras, a bond request to one is accepted by it. Use with
 * {@code @Config(shadows = {ShadowCameraBluetooth.Adapter.class, ShadowCameraBluetooth.Device.class})}.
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
    }
}
