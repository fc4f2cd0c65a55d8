package stubs.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.List;
import java.util.UUID;

/**
 * Stand-in GATT client for tests (not the real stack): a BluetoothGatt shadow that hands every
 * request to the {@link BleCameraPeer} at the device's address, which answers on its own thread.
 * Use with {@code @Config(shadows = ShadowCameraGatt.class)}.
 */
@Implements(BluetoothGatt.class)
public class ShadowCameraGatt extends ShadowBluetoothGatt {
    @RealObject
    private BluetoothGatt gatt;

    private BleCameraPeer peer() {
        return BleCameraPeer.at(gatt.getDevice());
    }

    @Override
    @Implementation
    protected boolean connect() {
        peer().linkUp(gatt);
        // Always true here, unlike Android, where connect() can return false.
        return true;
    }

    @Override
    @Implementation
    protected void disconnect() {
        peer().linkDown(gatt);
    }

    @Override
    @Implementation
    protected boolean discoverServices() {
        return peer().discover(gatt);
    }

    @Override
    @Implementation
    protected List<BluetoothGattService> getServices() {
        return peer().services();
    }

    @Override
    @Implementation
    protected BluetoothGattService getService(UUID uuid) {
        for (BluetoothGattService service : peer().services()) {
            if (service.getUuid().equals(uuid)) {
                return service;
            }
        }
        return null;
    }

    @Override
    @Implementation
    protected boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        // Ignores enable and only reports whether the characteristic has a CCCD descriptor;
        // Android's BluetoothGatt registers or unregisters notifications with the stack and does
        // not require that descriptor.
        return characteristic.getDescriptor(BleCameraPeer.CCCD) != null;
    }

    @Override
    @Implementation
    protected boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        return peer().read(gatt, characteristic);
    }

    @Override
    @Implementation
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        return peer().write(gatt, characteristic);
    }

    @Override
    @Implementation
    protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        return peer().writeDescriptor(gatt, descriptor);
    }
}
