/*
 * Connects the camera over Bluetooth. It uses the device cached on bleManager, or else looks for a
 * bonded device whose name matches the last paired name saved in preferences. It then passes that
 * device, with bleManager's minValue, security mode and client id, to the transfer session. If the
 * connect succeeds and the wait on event 122 returns anything but 1, startListening is called, and
 * a completion message is posted on every path.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

final class BluetoothConnectAction implements EventHandler {
    BluetoothConnectAction() {
    }

    public final boolean handleEvent(LSBackgroundService lSBackgroundService, ServiceState serviceState, int i, Object obj, int i2) {
        BluetoothDevice bluetoothDevice = lSBackgroundService.bleManager.bluetoothDevice;
        // The preference lookup and bond scan run only when no device is cached yet.
        if (bluetoothDevice == null) {
            String stringPref = lSBackgroundService.getStringPref("act_key_camera_pairing_last_name");
            if (stringPref != null) {
                // The scan takes the first bonded device whose name equals the stored name
                // exactly, skipping devices whose name is null.
                Set<BluetoothDevice> bondedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
                Iterator it = bondedDevices.iterator();
                while (true) {
                    if (it.hasNext()) {
                        BluetoothDevice bluetoothDevice2 = (BluetoothDevice) it.next();
                        String name = bluetoothDevice2.getName();
                        if (name != null && name.equals(stringPref)) {
                            // Caching the match on bleManager lets later calls skip the scan.
                            lSBackgroundService.bleManager.bluetoothDevice = bluetoothDevice2;
                            bluetoothDevice = bluetoothDevice2;
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
        }
        // bluetoothDevice can still be null here when nothing matched, and it is passed on
        // unchanged.
        int i3 = lSBackgroundService.bleManager.minValue;
        int securityMode = lSBackgroundService.bleManager.getSecurityMode();
        byte[] clientId = lSBackgroundService.bleManager.getClientId();
        if (lSBackgroundService.transferSession.connectBluetooth(bluetoothDevice, i3, securityMode, clientId) && 1 != lSBackgroundService.ptpManager.waitSyncEvent(122)) {
            lSBackgroundService.transferSession.startListening();
        }
        // The code is i2 with bit 24 (0x1000000) set, and it is posted whether or not the connect
        // worked.
        lSBackgroundService.postToHandler(i2 | 16777216, 0, 0, null);
        return false;
    }
}
