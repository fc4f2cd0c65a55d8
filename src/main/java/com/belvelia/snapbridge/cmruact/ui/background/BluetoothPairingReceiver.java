/*
 * Receives Bluetooth broadcasts for the service and turns the two that matter to pairing into
 * messages on its Handler through postToHandler. A found device is matched by name against the
 * camera being connected; a bond change is matched against the BLE worker's current device.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * The Bluetooth pairing step (request 65553): discovery started by StartDiscoveryHandler finds the
 * camera being connected (by its name), which goes to BondDeviceHandler as event 16842773; the end
 * of the bond then goes to DisconnectHandler2 as event 67178504 (0 bonded, 1 failed).
 */
final class BluetoothPairingReceiver extends BroadcastReceiver {
    private final LSBackgroundService service;

    BluetoothPairingReceiver(LSBackgroundService service) {
        this.service = service;
    }

    /**
     * One receiver takes both actions; onReceive tells them apart by action.
     */
    static IntentFilter filter() {
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // Both actions carry the device, so an intent without one is dropped.
        if (device == null) {
            return;
        }
        if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
            String name = service.bleManager.loadConnectingDevName();
            // A null stored name means no camera is being connected; a device without a name never
            // matches.
            if (name != null && name.equals(device.getName())) {
                service.postToHandler(16842773, 0, 0, device);
            }
        } else if (device.equals(service.bleManager.bluetoothDevice)) {
            int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
            int previous = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_NONE);
            // Only a finished bond counts: bonded, or bonding falling back to none (failed). A
            // change to bonding, or none after none, is ignored.
            if (state == BluetoothDevice.BOND_BONDED || (state == BluetoothDevice.BOND_NONE && previous == BluetoothDevice.BOND_BONDING)) {
                // Cancels the pending bond timeout so it cannot fire after the result.
                service.setBtPairingTimer(Boolean.FALSE);
                service.postToHandler(67178504, 0, 0, state == BluetoothDevice.BOND_BONDED ? 0 : 1);
            }
        }
    }
}
