/*
 * Runs one Bluetooth connect attempt on its own thread and reports the outcome through a
 * ConnectionCallback as an NKL_RES_CONNECT event. Everything the attempt needs is handed in
 * through the constructor before the thread starts.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.connection.task;

import android.bluetooth.BluetoothDevice;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.ptp.callback.CameraSession;

public final class BluetoothConnectThread extends Thread {
    private CameraSession cameraLink;
    private ConnectionCallback callback;
    private BluetoothDevice device;
    private int flags;
    int mode;
    byte[] payload;

    public BluetoothConnectThread(CameraSession cameraLink, ConnectionCallback connectionCallback, BluetoothDevice bluetoothDevice, int flags, int mode, byte[] payload) {
        this.cameraLink = cameraLink;
        this.callback = connectionCallback;
        this.device = bluetoothDevice;
        this.flags = flags;
        this.mode = mode;
        this.payload = payload;
    }

    public final void run() {
        // The || short-circuits, so connectBluetooth is skipped when the link is already
        // connected. That case and a successful connect both report 1, any failed connect reports
        // 268435457, and no data object is passed.
        this.callback.onResponse(CameraEventType.NKL_RES_CONNECT, (this.cameraLink.isConnected() || this.cameraLink.connectBluetooth(this.device, this.flags, this.mode, this.payload)) ? 1 : 268435457, null);
    }
}
