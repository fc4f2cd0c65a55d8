/*
 * Scans for camera advertisements with one unfiltered LE ScanCallback that logs each result's RSSI
 * and raw bytes, wraps them in AdvertisementData and passes it to onDeviceFound. setClientId
 * records the id through the base class and then starts the scan; release calls setClientId(null,
 * false), which starts it again. onStop unregisters the callback. Unlike CameraLinkApi21, there is
 * no scan thread, mode choice or stale-device removal.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.belvelia.snapbridge.cmruact.util.MessageFormatter;

import java.util.Arrays;

/**
 * Camera manager for API21 devices and above.
 */
public final class CameraLinkLegacy extends BluetoothCameraConnection {

    private final ScanCallback mLeScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice device = result.getDevice();
            int rssi = result.getRssi();
            byte[] scanRecord = result.getScanRecord().getBytes();
            MessageFormatter.formatMessage("BLE", "BluetoothAdapter.LeScanCallback.onLeScan callback: rssi = " + rssi + ", scanRecord = " + Arrays.toString(scanRecord));
            AdvertisementData ad = new AdvertisementData(device, rssi, scanRecord);
            onDeviceFound(ad);
        }
    };

    public CameraLinkLegacy(Context context, CameraCallback listener) {
        super(context, listener);
    }

    @Override
    protected void onDeviceFound(AdvertisementData ad) {
        super.onDeviceFound(ad);
    }


	@Override
	public void setClientId(byte[] clientId, boolean optimiseConnection) {
		super.setClientId(clientId, optimiseConnection);
		// The scan starts on the calling thread each time an id is set, with no filter or
		// settings.
		if(bluetoothAdapter != null) bluetoothAdapter.getBluetoothLeScanner().startScan(mLeScanCallback);
	}
	
	@Override
	public void release() {
		setClientId(null, false);
	}


	@Override
	public void onStop() {
		// unregister the Bluetooth scan callback
		if(bluetoothAdapter != null) bluetoothAdapter.getBluetoothLeScanner().stopScan(mLeScanCallback);
	}
}
