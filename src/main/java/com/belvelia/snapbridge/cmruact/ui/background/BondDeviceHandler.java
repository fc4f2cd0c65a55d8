/*
 * Rebuilds the Bluetooth bond with the device passed as the event's extra. If the device is
 * already bonded, it asks every bonded device with the same name to remove its bond, waits for the
 * bond to clear, cancels any running discovery and calls createBond. When bonding starts, the
 * state becomes 5 and the pairing timer is armed. A null device or a refused createBond sets state
 * 1 and broadcasts result 1.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.belvelia.snapbridge.cmruact.util.MessageFormatter;

final class BondDeviceHandler implements EventHandler {
    @Override // com.belvelia.snapbridge.cmruact.ui.background.EventHandler
    public final boolean handleEvent(final LSBackgroundService lsBackgroundService, ServiceState serviceState, int message, Object pairingType, int bManualConnectionFlag) {
        BluetoothDevice device = (BluetoothDevice) pairingType;
        // Stored even when null, so the manager's device field is overwritten on every call.
        lsBackgroundService.bleManager.bluetoothDevice = device;

        if (device != null) {
            BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();

            // Drop an existing bond first so that a fresh one can be created
            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                boolean removalRequested = false;
                try {
                    for (BluetoothDevice next : defaultAdapter.getBondedDevices()) {
                        // The match is by name, so every bonded device sharing the target's name
                        // gets a removeBond call.
                        if (next.getName().equals(device.getName())) {
                            // removeBond is a hidden method of BluetoothDevice, so it is invoked
                            // by reflection; only a Boolean TRUE result counts as an accepted
                            // removal.
                            if (Boolean.TRUE.equals(next.getClass().getMethod("removeBond", (Class[]) null).invoke(next, (Object[]) null))) {
                                removalRequested = true;
                            }
                            MessageFormatter.formatMessage("BLE", new StringBuilder("BluetoothDevice.removeBond call: device = ").append(next.getName()).toString());
                        }
                    }
                } catch (Exception e) {
                    // Any reflection or lookup failure clears the flag, so the wait loop below is
                    // skipped and createBond is tried on the still-bonded device.
                    removalRequested = false;
                    Log.getStackTraceString(e);
                }

                // Once a removal was accepted, polls every 100 ms until the bond is gone, blocking
                // the calling thread.
                while (removalRequested && device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e2) {
                        Log.getStackTraceString(e2);
                    }
                }
            }

            if (defaultAdapter.isDiscovering()) {
                defaultAdapter.cancelDiscovery();
            }

            // createBond returning true only means bonding has started; the outcome arrives later,
            // which is why the pairing timer is armed here.
            if (device.createBond()) {
                serviceState.state = 5;
                lsBackgroundService.setBtPairingTimer(Boolean.TRUE);
                return false;
            }
        }

        // Reached when the device is null or createBond returned false.
        serviceState.state = 1;
        lsBackgroundService.bleManager.broadcastResult(1);
        return false;
    }
}
