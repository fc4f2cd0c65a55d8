/*
 * Drives a Bluetooth LE link to a camera: it scans for advertisements, connects over GATT, records
 * the characteristics it discovers, and offers blocking read, write, notification and disconnect
 * calls. Each request is first checked against a fixed table of entries indexed by event and
 * state, and moves the state through it. The caller then blocks on a queue until a GATT callback
 * thread posts the matching completion event through postResult, which moves the state back and
 * hands over a status code. Code 0 marks success and 1 failure, while 2, 3 and 4 come from entries
 * that refuse a request in the current state. Found devices go into two paired lists, filtered by
 * service UUID or, once an 8-byte client ID is set, by matching its first four bytes. Up to five
 * extra notification UUIDs are kept in preferences and enabled again on each connection, and a
 * handler thread runs the connect timeout.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.belvelia.snapbridge.cmruact.util.MessageFormatter;
import com.belvelia.snapbridge.cmruact.util.PreferencesStore;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Public request methods block the calling thread in waitForResponse until a GATT callback posts
 * the answer through postResult, so only one request is in flight at a time; the state table
 * answers a second request with code 2.
 */
public class BluetoothCameraConnection implements CameraCommandChannel {
    private static final String TAG = "BLE";
    /**
     * Turns every LE scan hit into an AdvertisementData built from the device, signal strength and
     * raw advertising bytes, and hands it to onDeviceFound, which decides whether it joins the
     * scan lists.
     */
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public final void onScanResult(int i, ScanResult scanResult) {
            super.onScanResult(i, scanResult);
            BluetoothDevice device = scanResult.getDevice();
            int rssi = scanResult.getRssi();
            byte[] bytes = scanResult.getScanRecord().getBytes();
            AdvertisementData advertisementData = new AdvertisementData(device, rssi, bytes);
            BluetoothCameraConnection.this.onDeviceFound(advertisementData);
        }
    };
    /**
     * Delay before message 1 fires on the timeout thread and tears down a connect attempt that has
     * seen no link state change; 30000 ms is 30 s.
     */
    private static final long CONNECT_TIMEOUT_MS = 30000L;
    /**
     * Name of the preferences store that keeps the notification UUID slots across runs.
     */
    private static final String STATES_TABLE_UUID_PREF = "admiral_a";
    /**
     * Key prefix for those slots; the slot index is appended, giving keys ack_ntf_uuid_0 to
     * ack_ntf_uuid_4.
     */
    private static final String STATES_TABLE_UUID_VALUE_PREF = "ack_ntf_uuid_";
    /**
     * Number of notification UUID slots; registerNotification answers a sixth distinct UUID with
     * -1.
     */
    private static final int NOTIFICATION_UUID_NUM = 5;
    /**
     * setClientId keeps only a client ID of exactly this many bytes; onDeviceFound compares its
     * first four bytes with advertised service data.
     */
    private static final int CLIENTID_LEN = 8;
    private Context context;
    protected CameraCallback listener = null;
    /**
     * Current column of stateTable, from 0 to 6. It starts at 0, and only update changes it, under
     * this object's lock.
     */
    private int state = 0;
    private BluetoothManager bluetoothManager = null;
    protected BluetoothAdapter bluetoothAdapter = null;
    BluetoothGatt gatt = null;
    /**
     * Connection code that is also sent to listener.onErrorCode: 3 once the camera service has
     * been discovered, 4 before that and after any disconnect or reset.
     */
    int connectionState = 4;
    /**
     * Index 0 in characteristicsByIndex. writeValue writes to it, connect enables indications on
     * it, and its indicated values are buffered in pendingValue0.
     */
    BluetoothGattCharacteristic authCharacteristic = null;
    BluetoothGattCharacteristic lssCharacteristic1 = null;
    BluetoothGattCharacteristic lssCharacteristic2 = null;
    BluetoothGattCharacteristic lssCharacteristic3 = null;
    BluetoothGattCharacteristic lssCharacteristic4 = null;
    BluetoothGattCharacteristic lssCharacteristic5 = null;
    BluetoothGattCharacteristic lssCharacteristic6 = null;
    BluetoothGattCharacteristic lssCharacteristic7 = null;
    /**
     * Index 8. registerNotifications enables notifications on it, and each notified value is
     * buffered in pendingValue8 for readValue.
     */
    BluetoothGattCharacteristic controlPointCharacteristic = null;
    BluetoothGattCharacteristic lssCharacteristic9 = null;
    BluetoothGattCharacteristic lssCharacteristic10 = null;
    BluetoothGattCharacteristic lssCharacteristic11 = null;
    /**
     * Indices 12 to 20, from the optional device information service; they are not reassigned on a
     * discovery where that service is missing.
     */
    BluetoothGattCharacteristic deviceInfoCharacteristic1 = null;
    BluetoothGattCharacteristic deviceInfoCharacteristic2 = null;
    BluetoothGattCharacteristic deviceInfoCharacteristic3 = null;
    BluetoothGattCharacteristic lssCharacteristic21 = null;
    BluetoothGattCharacteristic deviceInfoCharacteristic4 = null;
    BluetoothGattCharacteristic deviceInfoCharacteristic5 = null;
    BluetoothGattCharacteristic deviceInfoCharacteristic6 = null;
    BluetoothGattCharacteristic deviceInfoCharacteristic7 = null;
    BluetoothGattCharacteristic deviceInfoCharacteristic8 = null;
    BluetoothGattCharacteristic deviceInfoCharacteristic9 = null;
    /**
     * Index 22, the device name characteristic of the generic access service, when that service is
     * present.
     */
    BluetoothGattCharacteristic otherCharacteristic = null;
    /**
     * Eight-byte ID or null. While it is null, onDeviceFound lists devices by service UUID; once
     * it is set, only advertisements whose service data matches its first four bytes are listed.
     */
    protected byte[] clientId = null;
    protected boolean clientFlag = false;
    protected BluetoothDevice connectedDevice = null;
    /**
     * Paired with scannedNames: index i of one belongs to index i of the other, so every add, set
     * and clear touches both lists.
     */
    protected CopyOnWriteArrayList<AdvertisementData> scannedDevices = null;
    protected CopyOnWriteArrayList<String> scannedNames = null;
    /**
     * Time in ms when the adapter last began turning on, or 0 after it began turning off; the
     * adapter state receiver sets it.
     */
    protected long turnedOnAt;
    /**
     * Maps the fixed indices 0 to 22 used by readValue, writeCharacteristicValue and
     * onCharacteristicChanged to the characteristics found at the last service discovery. Values
     * are null for characteristics the camera lacks, and the map itself is null until the first
     * discovery.
     */
    HashMap<Integer, BluetoothGattCharacteristic> characteristicsByIndex = null;
    /**
     * Carries one BleResult from a GATT callback thread to the caller blocked in waitForResponse.
     * postResult puts a result here only when the table entry for the posted event is not 5.
     */
    private LinkedBlockingQueue<BleResult> responseQueue = null;
    // Rows are events, columns are states; each entry holds the next state (7 = unchanged) and the result
    private IntPair[][] stateTable = new IntPair[15][7];
    /**
     * Latest unread values notified on index 0 and index 8. onCharacteristicChanged writes them
     * and readValue takes them, both under this object's lock; both are cleared on service
     * discovery and on disconnect. Each is filled by absolute puts, so its position stays 0 and a
     * later relative put copies every byte.
     */
    ByteBuffer pendingValue0 = null;
    ByteBuffer pendingValue8 = null;
    /**
     * Device of the last successful connect; onDeviceFound ignores its advertisements while
     * connectionState is 3.
     */
    private BluetoothDevice pendingDevice = null;
    private String lastConnectedName = null;
    /**
     * Whether the device of the last successful connect was advertising as general discoverable;
     * isAutoConnect reads it.
     */
    private boolean lastConnectAuto = false;
    /**
     * Both flags widen which advertisements onDeviceFound accepts once a client ID is set.
     * forceAutoConnect admits any advertisement that carries service data, and a non-zero
     * autoConnectFlag lets a limited discoverable one that passed the first check be listed.
     */
    private boolean forceAutoConnect = false;
    private int autoConnectFlag = 0;
    /**
     * Copy of the five stored notification UUID slots, with "" for an empty slot;
     * onCharacteristicChanged matches unmapped characteristics against it. registerNotification
     * and registerNotifications refresh it.
     */
    String[] ackNotifyUuids = null;
    /**
     * GATT callbacks arrive on a Bluetooth stack thread, not on the caller's thread; each
     * completion reaches the blocked caller only through postResult.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            MessageFormatter.formatMessage(BluetoothCameraConnection.TAG, "BluetoothGattCallback.onConnectionStateChange callback: status = " + status + ", newState = " + newState);
            // Any link state change cancels the pending connect timeout, so message 1 fires only
            // when no change arrives within 30 s.
            BluetoothCameraConnection.this.timeoutHandler.removeTimeouts();
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // The connect attempt does not finish here: connect keeps waiting until
                // onServicesDiscovered posts event 1.
                MessageFormatter.formatMessageTriple(BluetoothCameraConnection.TAG, "BluetoothGatt.discoverServices call", gatt.discoverServices() ? " Success" : " Error");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The handle is closed and nulled so that later requests see no link.
                if (BluetoothCameraConnection.this.gatt != null) {
                    BluetoothCameraConnection.this.gatt.close();
                    MessageFormatter.formatMessage(BluetoothCameraConnection.TAG, "BluetoothGatt.close call");
                }
                BluetoothCameraConnection.this.gatt = null;
                BluetoothCameraConnection.this.connectionState = 4;
                BluetoothCameraConnection.this.listener.onErrorCode(4);
                BleResult bleResult = new BleResult();
                // Event 4 ends whatever wait is open. From state 3 (disconnect) it gives 0, from
                // states 1, 4, 5 or 6 it gives 1, and from state 2 it only returns the state to 0
                // with nothing queued.
                BluetoothCameraConnection.this.postResult(4, bleResult);
            }
        }

        @Override
        public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
            MessageFormatter.formatMessage(BluetoothCameraConnection.TAG, "BluetoothGattCallback.onServicesDiscovered callback: status = " + String.valueOf(status));
            // A failed discovery with a live handle disconnects, and the later disconnected
            // callback posts event 4. A null handle posts event 2 at once, which in state 1 gives
            // failure 1.
            if (status != BluetoothGatt.GATT_SUCCESS || gatt == null) {
                if (gatt == null) {
                    BluetoothCameraConnection.this.gatt = null;
                    BluetoothCameraConnection.this.connectionState = 4;
                    BluetoothCameraConnection.this.listener.onErrorCode(4);
                    BleResult bleResult = new BleResult();
                    BluetoothCameraConnection.this.postResult(2, bleResult);
                    return;
                }
                gatt.disconnect();
                return;
            }
            // Device information and generic access are optional and only fill their
            // characteristic fields; the camera service is required.
            BluetoothGattService service = gatt.getService(GattUuids.DEVICE_INFO_SERVICE);
            MessageFormatter.formatMessageTriple(BluetoothCameraConnection.TAG, "BluetoothGatt.getService call: DEVICE_INFO", service != null ? " Success" : " Error");
            if (service != null) {
                MessageFormatter.formatMessage(BluetoothCameraConnection.TAG, "characteristics (of DEVICE_INFO service) start");
                for (BluetoothGattCharacteristic next2 : service.getCharacteristics()) {
                    MessageFormatter.formatMessage(BluetoothCameraConnection.TAG, "    " + GattUuids.getUuidName(next2.getUuid()));
                }
                MessageFormatter.formatMessage(BluetoothCameraConnection.TAG, "characteristics (of DEVICE_INFO service) end");
                BluetoothCameraConnection.this.deviceInfoCharacteristic1 = service.getCharacteristic(GattUuids.MANUFACTURE_NAME_CHARACTERISTIC);
                BluetoothCameraConnection.this.deviceInfoCharacteristic2 = service.getCharacteristic(GattUuids.MODEL_NUMBER_CHARACTERISTIC);
                BluetoothCameraConnection.this.deviceInfoCharacteristic3 = service.getCharacteristic(GattUuids.SERIAL_NUMBER_CHARACTERISTIC);
                BluetoothCameraConnection.this.deviceInfoCharacteristic4 = service.getCharacteristic(GattUuids.HARDWARE_REVISION_CHARACTERISTIC);
                BluetoothCameraConnection.this.deviceInfoCharacteristic5 = service.getCharacteristic(GattUuids.FIRMWARE_REVISION_CHARACTERISTIC);
                BluetoothCameraConnection.this.deviceInfoCharacteristic6 = service.getCharacteristic(GattUuids.SOFTWARE_REVISION_CHARACTERISTIC);
                BluetoothCameraConnection.this.deviceInfoCharacteristic7 = service.getCharacteristic(GattUuids.SYSTEM_ID_CHARACTERISTIC);
                BluetoothCameraConnection.this.deviceInfoCharacteristic8 = service.getCharacteristic(GattUuids.IEEE_11073_CHARACTERISTIC);
                BluetoothCameraConnection.this.deviceInfoCharacteristic9 = service.getCharacteristic(GattUuids.PNP_ID_CHARACTERISTIC);
            }
            BluetoothGattService service3 = gatt.getService(GattUuids.GENERIC_ACCESS_SERVICE);
            if (service3 != null) {
                BluetoothCameraConnection.this.otherCharacteristic = service3.getCharacteristic(GattUuids.DEVICE_NAME_CHARACTERISTIC);
            }
            BluetoothGattService lssService = gatt.getService(GattUuids.CAMERA_SERVICE);
            MessageFormatter.formatMessageTriple(BluetoothCameraConnection.TAG, "BluetoothGatt.getService call: LSS", lssService != null ? " Success" : " Error");
            // Without the camera service the link is dropped, and connect then gets failure 1 from
            // event 4 in the disconnected callback.
            if (lssService == null) {
                gatt.disconnect();
                MessageFormatter.formatMessage(BluetoothCameraConnection.TAG, "BluetoothGatt.disconnect call");
                return;
            }
            MessageFormatter.formatMessage(BluetoothCameraConnection.TAG, "characteristics (of LSS service) start");
            for (BluetoothGattCharacteristic next : lssService.getCharacteristics()) {
                MessageFormatter.formatMessage(BluetoothCameraConnection.TAG, "    " + GattUuids.getUuidName(next.getUuid()));
            }
            MessageFormatter.formatMessage(BluetoothCameraConnection.TAG, "characteristics (of LSS service) end");
            // Values notified during an earlier connection are dropped, so readValue cannot return
            // them on this one.
            BluetoothCameraConnection.this.pendingValue0 = null;
            BluetoothCameraConnection.this.authCharacteristic = lssService.getCharacteristic(GattUuids.AUTHENTICATION_CHARACTERISTIC);
            BluetoothCameraConnection.this.lssCharacteristic1 = lssService.getCharacteristic(GattUuids.POWER_CONTROL_CHARACTERISTIC);
            BluetoothCameraConnection.this.lssCharacteristic2 = lssService.getCharacteristic(GattUuids.CLIENT_DEVICE_NAME_CHARACTERISTIC);
            BluetoothCameraConnection.this.lssCharacteristic3 = lssService.getCharacteristic(GattUuids.SERVER_DEVICE_NAME_CHARACTERISTIC);
            BluetoothCameraConnection.this.lssCharacteristic4 = lssService.getCharacteristic(GattUuids.CONNECTION_CONFIGURATION_CHARACTERISTIC);
            BluetoothCameraConnection.this.lssCharacteristic5 = lssService.getCharacteristic(GattUuids.CONNECTION_ESTABLISHMENT_CHARACTERISTIC);
            BluetoothCameraConnection.this.lssCharacteristic6 = lssService.getCharacteristic(GattUuids.CURRENT_TIME_CHARACTERISTIC);
            BluetoothCameraConnection.this.lssCharacteristic7 = lssService.getCharacteristic(GattUuids.LOCATION_INFORMATION_CHARACTERISTIC);
            BluetoothCameraConnection.this.pendingValue8 = null;
            BluetoothCameraConnection.this.controlPointCharacteristic = lssService.getCharacteristic(GattUuids.LSS_CONTROL_POINT_CHARACTERISTIC);
            BluetoothCameraConnection.this.lssCharacteristic9 = lssService.getCharacteristic(GattUuids.LSS_FEATURE_CHARACTERISTIC);
            BluetoothCameraConnection.this.lssCharacteristic10 = lssService.getCharacteristic(GattUuids.CABLE_ATTACHMENT_CHARACTERISTIC);
            BluetoothCameraConnection.this.lssCharacteristic11 = lssService.getCharacteristic(GattUuids.BATTERY_LEVEL_CHARACTERISTIC);
            BluetoothCameraConnection.this.lssCharacteristic21 = lssService.getCharacteristic(GattUuids.LSS_SERIAL_NUMBER_CHARACTERISTIC);
            // A fresh map on each discovery. getCharacteristic returns null for a missing UUID, so
            // absent characteristics map to null values.
            BluetoothCameraConnection.this.characteristicsByIndex = new HashMap<>();
            BluetoothCameraConnection.this.characteristicsByIndex.put(0, BluetoothCameraConnection.this.authCharacteristic);
            BluetoothCameraConnection.this.characteristicsByIndex.put(1, BluetoothCameraConnection.this.lssCharacteristic1);
            BluetoothCameraConnection.this.characteristicsByIndex.put(2, BluetoothCameraConnection.this.lssCharacteristic2);
            BluetoothCameraConnection.this.characteristicsByIndex.put(3, BluetoothCameraConnection.this.lssCharacteristic3);
            BluetoothCameraConnection.this.characteristicsByIndex.put(4, BluetoothCameraConnection.this.lssCharacteristic4);
            BluetoothCameraConnection.this.characteristicsByIndex.put(5, BluetoothCameraConnection.this.lssCharacteristic5);
            BluetoothCameraConnection.this.characteristicsByIndex.put(6, BluetoothCameraConnection.this.lssCharacteristic6);
            BluetoothCameraConnection.this.characteristicsByIndex.put(7, BluetoothCameraConnection.this.lssCharacteristic7);
            BluetoothCameraConnection.this.characteristicsByIndex.put(8, BluetoothCameraConnection.this.controlPointCharacteristic);
            BluetoothCameraConnection.this.characteristicsByIndex.put(9, BluetoothCameraConnection.this.lssCharacteristic9);
            BluetoothCameraConnection.this.characteristicsByIndex.put(10, BluetoothCameraConnection.this.lssCharacteristic10);
            BluetoothCameraConnection.this.characteristicsByIndex.put(11, BluetoothCameraConnection.this.lssCharacteristic11);
            BluetoothCameraConnection.this.characteristicsByIndex.put(21, BluetoothCameraConnection.this.lssCharacteristic21);
            BluetoothCameraConnection.this.characteristicsByIndex.put(12, BluetoothCameraConnection.this.deviceInfoCharacteristic1);
            BluetoothCameraConnection.this.characteristicsByIndex.put(13, BluetoothCameraConnection.this.deviceInfoCharacteristic2);
            BluetoothCameraConnection.this.characteristicsByIndex.put(14, BluetoothCameraConnection.this.deviceInfoCharacteristic3);
            BluetoothCameraConnection.this.characteristicsByIndex.put(15, BluetoothCameraConnection.this.deviceInfoCharacteristic4);
            BluetoothCameraConnection.this.characteristicsByIndex.put(16, BluetoothCameraConnection.this.deviceInfoCharacteristic5);
            BluetoothCameraConnection.this.characteristicsByIndex.put(17, BluetoothCameraConnection.this.deviceInfoCharacteristic6);
            BluetoothCameraConnection.this.characteristicsByIndex.put(18, BluetoothCameraConnection.this.deviceInfoCharacteristic7);
            BluetoothCameraConnection.this.characteristicsByIndex.put(19, BluetoothCameraConnection.this.deviceInfoCharacteristic8);
            BluetoothCameraConnection.this.characteristicsByIndex.put(20, BluetoothCameraConnection.this.deviceInfoCharacteristic9);
            BluetoothCameraConnection.this.characteristicsByIndex.put(22, BluetoothCameraConnection.this.otherCharacteristic);
            // Only here does the connection count as up: connectionState becomes 3, and event 1 in
            // state 1 gives (2, 0), so connect wakes with 0.
            BluetoothCameraConnection.this.connectionState = 3;
            BluetoothCameraConnection.this.listener.onErrorCode(3);
            BleResult bleResult2 = new BleResult();
            BluetoothCameraConnection.this.postResult(1, bleResult2);
        }

        @Override
        public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            MessageFormatter.formatMessage(BluetoothCameraConnection.TAG, "BluetoothGattCallback.onCharacteristicRead callback: characteristic = " + characteristic.getUuid() + ", status = " + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                byte[] value = characteristic.getValue();
                UUID uuid = characteristic.getUuid();
                // An empty value counts as a failed read (event 7), so readValue never receives
                // zero bytes.
                if (value.length == 0) {
                    BleResult bleResult = new BleResult();
                    BluetoothCameraConnection.this.postResult(7, bleResult);
                    return;
                }
                for (byte b : value) {
                    new StringBuilder("val = 0x").append(Integer.toHexString(b & 255));
                }
                // Event 6 in state 4 gives (2, 0), so the waiting read receives these bytes with
                // status 0.
                BleResult bleResult2 = new BleResult(ByteBuffer.wrap(value));
                BluetoothCameraConnection.this.postResult(6, bleResult2);
                return;
            }
            BleResult bleResult3 = new BleResult();
            BluetoothCameraConnection.this.postResult(7, bleResult3);
        }

        @Override
        public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            MessageFormatter.formatMessage(BluetoothCameraConnection.TAG, "BluetoothGattCallback.onCharacteristicWrite callback: characteristic = " + characteristic.getUuid() + ", status = " + status);
            // Events 10 and 11 answer only a wait in state 5. Posted in any other state they give
            // 5 and are dropped, as happens after writeValue.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BleResult bleResult = new BleResult();
                BluetoothCameraConnection.this.postResult(10, bleResult);
                return;
            }
            BleResult bleResult2 = new BleResult();
            BluetoothCameraConnection.this.postResult(11, bleResult2);
        }

        @Override
        public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            boolean found;
            MessageFormatter.formatMessage(BluetoothCameraConnection.TAG, "BluetoothGattCallback.onCharacteristicChanged callback: characteristic = " + characteristic.getUuid());
            byte[] value = characteristic.getValue();
            int i = 0;
            // Linear search over indices 0 to 22 for the first mapped characteristic with this
            // UUID, skipping indices without one. Example: a notification from the control point
            // stops at i = 8.
            while (true) {
                if (i > 22) {
                    found = false;
                    break;
                }
                BluetoothGattCharacteristic characteristic2 = BluetoothCameraConnection.this.characteristicsByIndex.get(i);
                if (characteristic2 != null && characteristic2.getUuid().compareTo(characteristic.getUuid()) == 0) {
                    found = true;
                    break;
                }
                i++;
            }
            if (found) {
                // Only indices 0 and 8 keep the value for readValue, and a newer notification
                // replaces an unread one.
                if (i == 0) {
                    synchronized (BluetoothCameraConnection.this) {
                        BluetoothCameraConnection.this.pendingValue0 = ByteBuffer.allocate(value.length);
                        for (int i2 = 0; i2 < value.length; i2++) {
                            BluetoothCameraConnection.this.pendingValue0.put(i2, value[i2]);
                        }
                    }
                } else if (i == 8) {
                    synchronized (BluetoothCameraConnection.this) {
                        BluetoothCameraConnection.this.pendingValue8 = ByteBuffer.allocate(value.length);
                        for (int i3 = 0; i3 < value.length; i3++) {
                            BluetoothCameraConnection.this.pendingValue8.put(i3, value[i3]);
                        }
                    }
                }
                // Every mapped notification is announced to the listener as a one-element list
                // holding its index.
                ArrayList<Integer> arrayList = new ArrayList<>();
                arrayList.add(i);
                BluetoothCameraConnection.this.listener.onIdList(arrayList);
                return;
            }
            UUID uuid = characteristic.getUuid();
            // The characteristic is not in the map. Its UUID, in toString form (the form
            // registerNotification stores), is compared with the stored slots, and a match is
            // passed to onUuid.
            for (int i4 = 0; i4 < BluetoothCameraConnection.this.ackNotifyUuids.length; i4++) {
                if (BluetoothCameraConnection.this.ackNotifyUuids[i4].equals(uuid.toString())) {
                    BluetoothCameraConnection.this.listener.onUuid(uuid);
                    return;
                }
            }
        }

        @Override
        public final void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            MessageFormatter.formatMessage(BluetoothCameraConnection.TAG, "BluetoothGattCallback.onReadRemoteRssi callback: rssi = " + rssi + ", status = " + status);
        }

        @Override
        public final void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            MessageFormatter.formatMessage(BluetoothCameraConnection.TAG, "BluetoothGattCallback.onDescriptorRead callback: descriptor = " + descriptor.getUuid() + ", status = " + status);
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            MessageFormatter.formatMessage(BluetoothCameraConnection.TAG, "BluetoothGattCallback.onDescriptorWrite callback: descriptor = " + descriptor.getUuid() + ", status = " + status);
            // Events 13 and 14 answer the wait set by update(12) in setNotification,
            // registerNotifications and connect.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BleResult bleResult = new BleResult();
                BluetoothCameraConnection.this.postResult(13, bleResult);
                return;
            }
            BleResult bleResult2 = new BleResult();
            BluetoothCameraConnection.this.postResult(14, bleResult2);
        }
    };
    /**
     * The timeout handler needs its own looper thread because the thread that called connect stays
     * blocked in waitForResponse until an answer is queued.
     */
    private HandlerThread timeoutThread = null;
    TimeoutHandler timeoutHandler = null;

    /**
     * Builds the event-by-state table, gets the adapter, starts the timeout thread and registers
     * the adapter state receiver; no scan or connection starts here.
     */
    public BluetoothCameraConnection(Context context2, CameraCallback callback) {
        this.context = context2;
        this.listener = callback;
        // Row i answers event i across states 0 to 6. Connect (row 0) moves state 0 to 1.
        // Disconnect, read, write and descriptor write (rows 3, 5, 8, 12) move state 2 to 3, 4, 5
        // and 6. All of these give 5, meaning wait for a callback. Completion rows 1, 6, 10 and 13
        // return states 1, 4, 5 and 6 to 2 with 0, their failures 7, 11 and 14 return them with 1,
        // and rows 2 and 4 send every state but 0 to 0.
        IntPair[] intPairArr = {new IntPair(1, 5), new IntPair(7, 2), new IntPair(7, 3), new IntPair(7, 2), new IntPair(7, 2), new IntPair(7, 2), new IntPair(7, 2)};
        IntPair[] intPairArr2 = {new IntPair(2, 5), new IntPair(2, 0), new IntPair(7, 5), new IntPair(2, 1), new IntPair(7, 5), new IntPair(7, 5), new IntPair(7, 5)};
        IntPair[] intPairArr3 = {new IntPair(7, 5), new IntPair(0, 1), new IntPair(0, 5), new IntPair(0, 0), new IntPair(0, 1), new IntPair(0, 1), new IntPair(0, 1)};
        IntPair[] intPairArr4 = {new IntPair(7, 4), new IntPair(7, 2), new IntPair(3, 5), new IntPair(7, 2), new IntPair(7, 2), new IntPair(7, 2), new IntPair(7, 2)};
        IntPair[] intPairArr5 = {new IntPair(7, 5), new IntPair(0, 1), new IntPair(0, 5), new IntPair(0, 0), new IntPair(0, 1), new IntPair(0, 1), new IntPair(0, 1)};
        IntPair[] intPairArr6 = {new IntPair(7, 1), new IntPair(7, 2), new IntPair(4, 5), new IntPair(7, 2), new IntPair(7, 2), new IntPair(7, 2), new IntPair(7, 2)};
        IntPair[] intPairArr7 = {new IntPair(7, 5), new IntPair(7, 5), new IntPair(7, 5), new IntPair(7, 5), new IntPair(2, 0), new IntPair(7, 5), new IntPair(7, 5)};
        IntPair[] intPairArr8 = {new IntPair(7, 5), new IntPair(7, 5), new IntPair(7, 5), new IntPair(7, 5), new IntPair(2, 1), new IntPair(7, 5), new IntPair(7, 5)};
        IntPair[] intPairArr9 = {new IntPair(7, 1), new IntPair(7, 2), new IntPair(5, 5), new IntPair(7, 2), new IntPair(7, 2), new IntPair(7, 2), new IntPair(7, 2)};
        IntPair[] intPairArr10 = {new IntPair(7, 1), new IntPair(7, 2), new IntPair(7, 0), new IntPair(7, 2), new IntPair(7, 2), new IntPair(7, 2), new IntPair(7, 2)};
        IntPair[] intPairArr11 = {new IntPair(7, 5), new IntPair(7, 5), new IntPair(7, 5), new IntPair(7, 5), new IntPair(7, 5), new IntPair(2, 0), new IntPair(7, 5)};
        IntPair[] intPairArr12 = {new IntPair(7, 5), new IntPair(7, 5), new IntPair(7, 5), new IntPair(7, 5), new IntPair(7, 5), new IntPair(2, 1), new IntPair(7, 5)};
        IntPair[] intPairArr13 = {new IntPair(7, 1), new IntPair(7, 2), new IntPair(6, 5), new IntPair(7, 2), new IntPair(7, 2), new IntPair(7, 2), new IntPair(7, 2)};
        IntPair[] intPairArr14 = {new IntPair(7, 5), new IntPair(7, 5), new IntPair(7, 5), new IntPair(7, 5), new IntPair(7, 5), new IntPair(7, 5), new IntPair(2, 0)};
        IntPair[] intPairArr15 = {new IntPair(7, 5), new IntPair(7, 5), new IntPair(7, 5), new IntPair(7, 5), new IntPair(7, 5), new IntPair(7, 5), new IntPair(2, 1)};
        // Example: a read in state 2 looks up stateTable[5][2] = (4, 5), so update moves to state
        // 4 and the caller waits. Its answer stateTable[6][4] = (2, 0) returns the state to 2 and
        // queues status 0.
        this.stateTable[0] = intPairArr;
        this.stateTable[1] = intPairArr2;
        this.stateTable[2] = intPairArr3;
        this.stateTable[3] = intPairArr4;
        this.stateTable[4] = intPairArr5;
        this.stateTable[5] = intPairArr6;
        this.stateTable[6] = intPairArr7;
        this.stateTable[7] = intPairArr8;
        this.stateTable[8] = intPairArr9;
        this.stateTable[9] = intPairArr10;
        this.stateTable[10] = intPairArr11;
        this.stateTable[11] = intPairArr12;
        this.stateTable[12] = intPairArr13;
        this.stateTable[13] = intPairArr14;
        this.stateTable[14] = intPairArr15;
        // The result queue and scan lists are created once here; afterwards the lists are only
        // cleared, never replaced.
        if (this.responseQueue == null) {
            this.responseQueue = new LinkedBlockingQueue<>();
        }
        if (this.scannedDevices == null) {
            this.scannedDevices = new CopyOnWriteArrayList<>();
        }
        if (this.scannedNames == null) {
            this.scannedNames = new CopyOnWriteArrayList<>();
        }
        if (this.bluetoothManager == null) {
            // The adapter stays null when the system gives no Bluetooth manager, and scanForDevice
            // then returns null at once.
            this.bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        }
        if (this.bluetoothAdapter == null && this.bluetoothManager != null) {
            this.bluetoothAdapter = this.bluetoothManager.getAdapter();
        }
        this.timeoutThread = new HandlerThread("TimeoutHandlerThread");
        this.timeoutThread.start();
        this.timeoutHandler = new TimeoutHandler(this.timeoutThread.getLooper());
        // Registered on the application context, so it is tied to the application rather than to
        // the passed context.
        BroadcastReceiver adapterStateReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                switch (intent.getExtras().getInt(BluetoothAdapter.EXTRA_STATE)) {
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        // When the adapter begins turning off, resetConnection closes the link and
                        // posts event 4, which wakes any blocked request with a result.
                        BluetoothCameraConnection.this.resetConnection();
                        BluetoothCameraConnection.this.turnedOnAt = 0;
                        return;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        BluetoothCameraConnection.this.turnedOnAt = System.currentTimeMillis();
                        return;
                    default:
                        return;
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        this.context.getApplicationContext().registerReceiver(adapterStateReceiver, intentFilter);
    }

    /**
     * Writes buffer's whole backing array to the authentication characteristic (index 0). In state
     * 2 it returns 0 once the write call is accepted, without waiting for onCharacteristicWrite.
     */
    @Override
    public final int writeValue(ByteBuffer buffer) {
        // Event 9 leaves the state alone: in state 2 it gives 0 and the write proceeds, in state 0
        // it gives 1, and while another request is in flight it gives 2.
        int state2 = checkState(9);
        if (!(state2 == 5 || state2 == 0)) {
            return state2;
        }
        if (this.gatt == null || buffer == null) {
            return 1;
        }
        BluetoothGattCharacteristic characteristic = this.characteristicsByIndex.get(0);
        if (characteristic == null) {
            return 1;
        }
        characteristic.setValue(buffer.array());
        boolean writeCharacteristic = this.gatt.writeCharacteristic(characteristic);
        MessageFormatter.formatMessageTriple(TAG, "BluetoothGatt.writeCharacteristic call", writeCharacteristic ? " Success" : " Error");
        if (!writeCharacteristic) {
            return 1;
        }
        // Event 9 does not move the state, so this returns at once with a result built from the
        // entry's code 0. The later onCharacteristicWrite posts event 10, finds state 2, gets 5
        // and is dropped.
        BleResult waitForResponse = waitForResponse(9);
        return waitForResponse != null ? waitForResponse.status : 1;
    }

    /**
     * Reads the characteristic at a fixed index into buffer and returns 0, 1 or the refusal code.
     * The caller's buffer needs room for the value; on success it is flipped for reading from 0
     * and set to little-endian. A buffered notification on index 0 or 8 is returned in place of a
     * GATT read and consumed.
     */
    @Override
    public final int readValue(int index, ByteBuffer buffer) {
        int state2 = checkState(5);
        // Code 2 means another request is in flight. A buffered control-point value can still be
        // returned then, because it needs no GATT call.
        if (state2 == 5 || state2 == 0 || state2 == 2) {
            if (index == 8) {
                synchronized (this) {
                    if (this.pendingValue8 != null) {
                        buffer.put(this.pendingValue8);
                        buffer.flip();
                        buffer.order(ByteOrder.LITTLE_ENDIAN);
                        this.pendingValue8 = null;
                        MessageFormatter.formatMessageTriple(TAG, "read characteristic: " + GattUuids.getAttributeName(index), " Success");
                        return 0;
                    }
                }
            }
            // Everything below may issue a GATT read, so it is skipped while busy and 2 is
            // returned.
            if (state2 != 2) {
                if (index == 0) {
                    synchronized (this) {
                        if (this.pendingValue0 != null) {
                            buffer.put(this.pendingValue0);
                            buffer.flip();
                            buffer.order(ByteOrder.LITTLE_ENDIAN);
                            this.pendingValue0 = null;
                            MessageFormatter.formatMessageTriple(TAG, "read characteristic: " + GattUuids.getAttributeName(index), " Success");
                            return 0;
                        }
                    }
                }
                if (this.gatt != null) {
                    BluetoothGattCharacteristic characteristic = this.characteristicsByIndex.get(index);
                    if (characteristic != null) {
                        // The state moves to 4 before the read goes out, so the answer from
                        // onCharacteristicRead finds the read state even when it arrives before
                        // waitForResponse is entered.
                        IntPair wait = update(5);
                        boolean readCharacteristic = this.gatt.readCharacteristic(characteristic);
                        MessageFormatter.formatMessageTriple(TAG, "BluetoothGatt.readCharacteristic call", readCharacteristic ? " Success" : " Error");
                        if (readCharacteristic) {
                            BleResult waitForResponse = waitForResponse(wait);
                            if (waitForResponse != null) {
                                state2 = waitForResponse.status;
                                // Status 1 comes from event 7; a status 0 answer without a buffer
                                // is also treated as failure.
                                if (state2 != 1) {
                                    if (waitForResponse.buffer != null) {
                                        buffer.put(waitForResponse.buffer);
                                        buffer.flip();
                                        buffer.order(ByteOrder.LITTLE_ENDIAN);
                                    } else {
                                        state2 = 1;
                                    }
                                }
                            } else {
                                state2 = 1;
                            }
                        } else {
                            // The read never went out, so event 7 is posted and consumed here to
                            // bring the state back from 4 to 2.
                            cancelWait(wait, 7);
                            state2 = 1;
                        }
                    } else {
                        state2 = 1;
                    }
                } else {
                    state2 = 1;
                }
            }
        }
        MessageFormatter.formatMessageTriple(TAG, "read characteristic: " + GattUuids.getAttributeName(index), state2 == 0 ? " Success" : " Error");
        return state2;
    }

    /**
     * Writes the whole backing array of buffer (array() ignores position and limit) to the
     * characteristic at a fixed index. It waits for onCharacteristicWrite: state 2 moves to 5, and
     * event 10 or 11 brings it back with 0 or 1.
     */
    @Override
    public final int writeCharacteristicValue(int index, ByteBuffer buffer) {
        // Row 8 gives 5 only in state 2; state 0 gives 1 and a busy state gives 2, and these are
        // returned unchanged.
        int state2 = checkState(8);
        if (state2 == 5 || state2 == 0) {
            if (this.gatt != null && buffer != null) {
                BluetoothGattCharacteristic characteristic = this.characteristicsByIndex.get(index);
                if (characteristic != null) {
                    characteristic.setValue(buffer.array());
                    IntPair wait = update(8);
                    boolean writeCharacteristic = this.gatt.writeCharacteristic(characteristic);
                    MessageFormatter.formatMessageTriple(TAG, "BluetoothGatt.writeCharacteristic call", writeCharacteristic ? " Success" : " Error");
                    if (writeCharacteristic) {
                        BleResult waitForResponse = waitForResponse(wait);
                        if (waitForResponse != null) {
                            state2 = waitForResponse.status;
                        } else {
                            state2 = 1;
                        }
                    } else {
                        // The write never went out, so event 11 is posted and consumed to return
                        // the state from 5 to 2.
                        cancelWait(wait, 11);
                        state2 = 1;
                    }
                } else {
                    state2 = 1;
                }
            } else {
                state2 = 1;
            }
        }
        MessageFormatter.formatMessageTriple(TAG, "write characteristic: " + GattUuids.getAttributeName(index), state2 == 0 ? " Success" : " Error");
        return state2;
    }

    /**
     * Like writeCharacteristicValue, but looks the characteristic up by UUID in the camera service
     * on every call instead of using the index map. An exception, a missing service or
     * characteristic, a refused write or an interrupted wait all end in 1.
     */
    @Override
    public final int writeValueByUuid(UUID uuid, ByteBuffer buffer) {
        int state2 = checkState(8);
        if (state2 != 5 && state2 != 0) {
            return state2;
        }
        try {
            if (this.gatt == null) {
                return 1;
            }
            BluetoothGattService service = this.gatt.getService(GattUuids.CAMERA_SERVICE);
            if (service != null) {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
                if (characteristic != null) {
                    characteristic.setValue(buffer.array());
                    IntPair wait = update(8);
                    if (!this.gatt.writeCharacteristic(characteristic)) {
                        cancelWait(wait, 11);
                    } else {
                        BleResult waitForResponse = waitForResponse(wait);
                        if (waitForResponse != null) {
                            int i = waitForResponse.status;
                            // Bytes are copied back into buffer only when the answer carries a
                            // buffer and is not a failure.
                            if (i != 1 && waitForResponse.buffer != null) {
                                buffer.put(waitForResponse.buffer);
                                buffer.flip();
                            }
                            return i;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return 1;
    }

    /**
     * Reads a camera-service characteristic by UUID. A missing characteristic leaves wait null and
     * falls through to 1, and a read that does not go out is cancelled with event 7. Exceptions,
     * including one from copying a missing buffer, are swallowed and give 1.
     */
    @Override
    public final int readValueByUuid(UUID uuid, ByteBuffer buffer) {
        int state2 = checkState(5);
        if (state2 != 5 && state2 != 0) {
            return state2;
        }
        try {
            if (this.gatt == null) {
                return 1;
            }
            BluetoothGattService service = this.gatt.getService(GattUuids.CAMERA_SERVICE);
            if (service != null) {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
                IntPair wait = characteristic != null ? update(5) : null;
                if (characteristic != null && !this.gatt.readCharacteristic(characteristic)) {
                    cancelWait(wait, 7);
                } else if (characteristic != null) {
                    BleResult waitForResponse = waitForResponse(wait);
                    if (waitForResponse != null) {
                        int i = waitForResponse.status;
                        if (i != 1) {
                            buffer.put(waitForResponse.buffer);
                            buffer.flip();
                        }
                        return i;
                    }
                }
            }
        } catch (Exception e) {
        }
        return 1;
    }

    /**
     * Connects by advertised complete name and blocks until services are discovered, the link
     * drops or the 30 s timeout fires. The name is looked up first in the scan list, then against
     * the device that scanForDevice left in connectedDevice. On success it enables control-point
     * notifications, then the stored notification UUIDs, then indications on the authentication
     * characteristic.
     */
    @Override
    public final int connect(String str) {
        boolean found = false;
        AdvertisementData advertisementData = null;
        // After the loop advertisementData holds the matching entry, or the last entry checked
        // when none matched, so it is non-null whenever the list is not empty.
        for (int i = 0; i < this.scannedDevices.size(); i++) {
            advertisementData = this.scannedDevices.get(i);
            if (str.equals(advertisementData.completeName)) {
                found = true;
                break;
            }
        }
        BluetoothDevice bluetoothDevice = found ? advertisementData.device : null;
        if (bluetoothDevice == null && this.connectedDevice != null && str.equals(this.connectedDevice.getName())) {
            bluetoothDevice = this.connectedDevice;
        }
        // Row 0 gives 5 only in state 0; an existing connection (state 2) gives 3, and a request
        // in flight gives 2.
        int state2 = checkState(0);
        if (state2 == 5 || state2 == 0) {
            if (bluetoothDevice != null) {
                // When the held handle belongs to this very device object, it is reused with
                // connect(), and 3 is returned without waiting and without moving the state.
                if (this.gatt != null && bluetoothDevice == this.gatt.getDevice()) {
                    boolean connect = this.gatt.connect();
                    MessageFormatter.formatMessageTriple(TAG, "BluetoothGatt.connect call", connect ? " Success" : " Error");
                    state2 = 3;
                } else {
                    state2 = 1;
                }
                if (state2 != 3) {
                    // State 0 moves to 1 before connectGatt, so even a fast callback answer finds
                    // the connecting state.
                    IntPair linkWait = update(0);
                    // autoConnect false asks the stack for a direct connection attempt.
                    this.gatt = bluetoothDevice.connectGatt(this.context, false, this.gattCallback);
                    MessageFormatter.formatMessageTriple(TAG, "BluetoothDevice.connectGatt call", this.gatt != null ? " Success" : " Error");
                    if (this.gatt != null) {
                        // Connection timeout: message 1 resets the connection
                        this.timeoutHandler.removeTimeouts();
                        Message message = this.timeoutHandler.obtainMessage();
                        message.what = 1;
                        this.timeoutHandler.sendMessageDelayed(message, CONNECT_TIMEOUT_MS);
                        // Trace: service discovery posts event 1, stateTable[1][1] = (2, 0), so
                        // this take returns status 0. A timeout or a dropped link posts event 4
                        // instead, stateTable[4][1] = (0, 1), so it returns 1.
                        BleResult waitForResponse = waitForResponse(linkWait);
                        if (waitForResponse != null) {
                            state2 = waitForResponse.status;
                            if (state2 == 0) {
                                // Android's BluetoothGatt handles one operation at a time, so each
                                // descriptor write here and in registerNotifications is awaited
                                // before the next is issued.
                                registerNotifications();
                                int state3 = checkState(12);
                                if ((state3 == 5 || state3 == 0) && this.gatt != null && this.authCharacteristic != null) {
                                    boolean characteristicNotification = this.gatt.setCharacteristicNotification(this.authCharacteristic, true);
                                    MessageFormatter.formatMessageTriple(TAG, "BluetoothGatt.setCharacteristicNotification call: characteristic = AUTHENTICATION, enable = true", characteristicNotification ? " Success" : " Error");
                                    BluetoothGattDescriptor descriptor = this.authCharacteristic.getDescriptor(GattUuids.CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR);
                                    if (descriptor != null) {
                                        // The authentication characteristic gets indications, not
                                        // notifications, in its client configuration descriptor.
                                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                                        if (this.gatt != null) {
                                            IntPair wait = update(12);
                                            boolean writeDescriptor = this.gatt.writeDescriptor(descriptor);
                                            MessageFormatter.formatMessageTriple(TAG, "BluetoothGatt.writeDescriptor call: descriptor = " + descriptor.getUuid(), writeDescriptor ? " Success" : " Error");
                                            if (characteristicNotification && writeDescriptor) {
                                                waitForResponse(wait);
                                            } else {
                                                cancelWait(wait, 14);
                                            }
                                        }
                                    }
                                }
                                // Stored under the lock so that onDeviceFound, on the scan
                                // callback thread, sees it and skips this device's advertisements
                                // while connected.
                                setPendingDevice((BluetoothDevice) null);
                                setPendingDevice(bluetoothDevice);
                            }
                        }
                    } else {
                        // connectGatt gave no handle, so event 2 is posted and consumed, taking
                        // the state from 1 back to 0; connect returns 1.
                        cancelWait(linkWait, 2);
                    }
                }
            } else {
                state2 = 1;
            }
        }
        // On success the name is remembered, and the auto flag is taken from the advertisement
        // only when the device came from the scan list. A failure with any scan entry present
        // clears the flag.
        if (state2 == 0) {
            setLastConnectedName(str);
            if (found) {
                this.lastConnectAuto = advertisementData.isGeneralDiscoverable();
            }
        } else if (advertisementData != null) {
            this.lastConnectAuto = false;
        }
        return state2;
    }

    /**
     * Asks for the link to drop and blocks until onConnectionStateChange reports it: state 2 moves
     * to 3, then event 4 gives (0, 0), so 0 is returned. State 0 gives 4, as does a missing
     * handle, and a request in flight gives 2.
     */
    @Override
    public final int disconnect() {
        int state2 = checkState(3);
        if (!(state2 == 5 || state2 == 0)) {
            return state2;
        }
        if (this.gatt == null) {
            return 4;
        }
        IntPair wait = update(3);
        this.gatt.disconnect();
        MessageFormatter.formatMessage(TAG, "BluetoothGatt.disconnect");
        BleResult waitForResponse = waitForResponse(wait);
        if (waitForResponse == null) {
            return 1;
        }
        // Buffered notifications belong to the closed link and are dropped, but only after the
        // wait has returned.
        this.pendingValue0 = null;
        this.pendingValue8 = null;
        return waitForResponse.status;
    }

    /**
     * Returns connectionState, which is 3 or 4, not the table state.
     */
    @Override
    public final int getState() {
        return this.connectionState;
    }

    /**
     * Gives a UUID a stored slot and enables its notifications, returning the slot index from 0 to
     * 4. A UUID already stored returns its slot without touching the camera. -1 means no link, all
     * five slots taken, or enabling failed. Example: with slots a, "", b, "", "", UUID b returns
     * 2, and a new UUID c is enabled and stored in slot 1.
     */
    @Override
    public final int registerNotification(UUID uuid) {
        if (this.gatt == null) {
            return -1;
        }
        String str = uuid.toString();
        String[] loadAckUuids = loadAckUuids();
        boolean full = true;
        for (int i = 0; i < NOTIFICATION_UUID_NUM; i++) {
            if (str.equals(loadAckUuids[i])) {
                return i;
            }
            // The loop returns early on a match, so full is only relied on once the loop has
            // checked every slot.
            if (loadAckUuids[i].equals("")) {
                full = false;
            }
        }
        if (full) {
            return -1;
        }
        int i2 = -1;
        // The slot is written only after the camera has accepted the descriptor write, so every
        // stored UUID has been enabled at least once.
        if (setNotification(uuid, true)) {
            for (int i3 = 0; i3 < NOTIFICATION_UUID_NUM; i3++) {
                if (loadAckUuids[i3].equals("")) {
                    PreferencesStore.Editor editor = new PreferencesStore(this.context, STATES_TABLE_UUID_PREF).edit();
                    editor.putString(STATES_TABLE_UUID_VALUE_PREF + i3, str);
                    editor.apply();
                    i2 = i3;
                    break;
                }
            }
        }
        // Reloaded from preferences so that onCharacteristicChanged matches the new slot.
        this.ackNotifyUuids = loadAckUuids();
        return i2;
    }

    /**
     * Empties slot index in preferences before disabling notifications, so the slot is freed even
     * when the camera cannot be reached. Returns false for an index outside 0 to 4, an empty slot
     * or a failed disable.
     */
    @Override
    public final boolean unregisterNotification(int index) {
        if (index < 0 || index >= NOTIFICATION_UUID_NUM) {
            return false;
        }
        String str = loadAckUuids()[index];
        boolean noAckUuid = str.equals("");
        if (!noAckUuid) {
            PreferencesStore.Editor editor = new PreferencesStore(this.context, STATES_TABLE_UUID_PREF).edit();
            editor.putString(STATES_TABLE_UUID_VALUE_PREF + index, "");
            editor.apply();
        }
        if (noAckUuid) {
            return false;
        }
        return setNotification(UUID.fromString(str), false);
    }

    /**
     * Keeps a copy of an ID of exactly 8 bytes. Null or any other length leaves clientId null,
     * which returns onDeviceFound to listing by service UUID. The scan lists are cleared because
     * their entries were accepted under the previous filter.
     */
    @Override
    public void setClientId(byte[] bArr, boolean flag) {
        clientId = null;
        if (bArr != null) {
            this.clientId = new byte[CLIENTID_LEN];
            if (bArr.length == this.clientId.length) {
                System.arraycopy(bArr, 0, this.clientId, 0, this.clientId.length);
            } else {
                this.clientId = null;
            }
        }
        this.clientFlag = flag;
        this.scannedDevices.clear();
        this.scannedNames.clear();
    }

    /**
     * Synchronized with getPendingDevice because the scan callback thread reads the field.
     */
    private synchronized void setPendingDevice(BluetoothDevice bluetoothDevice) {
        this.pendingDevice = bluetoothDevice;
    }

    @Override
    public final boolean isAutoConnect() {
        boolean autoConnect;
        synchronized (this) {
            autoConnect = this.lastConnectAuto;
        }
        return autoConnect;
    }

    private synchronized String getLastConnectedName() {
        return this.lastConnectedName;
    }

    @Override
    public final synchronized void setLastConnectedName(String str) {
        this.lastConnectedName = str;
    }

    /**
     * Turns notifications for a camera-service characteristic on or off, both locally and in its
     * client configuration descriptor, then waits for onDescriptorWrite. Returns true only for
     * answer status 0. No link, a busy state, a missing service, characteristic or descriptor, a
     * refused call or an exception all give false.
     */
    private boolean setNotification(UUID uuid, boolean enable) {
        boolean result = false;
        if (this.gatt == null) {
            return false;
        }
        int state2 = checkState(12);
        if (state2 == 5 || state2 == 0) {
            try {
                boolean requested;
                IntPair wait = null;
                BluetoothGattService service = this.gatt.getService(GattUuids.CAMERA_SERVICE);
                BluetoothGattCharacteristic characteristic;
                if (service != null && (characteristic = service.getCharacteristic(uuid)) != null) {
                    requested = this.gatt.setCharacteristicNotification(characteristic, enable);
                    if (requested) {
                        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(GattUuids.CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR);
                        // This return comes before update(12), so the state is still 2 and nothing
                        // needs undoing.
                        if (descriptor == null) {
                            return false;
                        }
                        descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                        // State 2 moves to 6 before the descriptor write goes out.
                        wait = update(12);
                        requested = this.gatt.writeDescriptor(descriptor);
                    }
                } else {
                    requested = false;
                }
                if (requested) {
                    BleResult waitForResponse = waitForResponse(wait);
                    if (waitForResponse != null && waitForResponse.status == 0) {
                        result = true;
                    }
                } else if (wait != null) {
                    cancelWait(wait, 14);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Run by connect once the link is up. It enables control-point notifications, then enables
     * again every UUID stored in the five slots, because the slots outlive connections.
     */
    private void registerNotifications() {
        int state2 = checkState(12);
        if (state2 == 5 || state2 == 0) {
            if (this.gatt == null || this.controlPointCharacteristic == null) {
                return;
            }
            boolean notification = this.gatt.setCharacteristicNotification(this.controlPointCharacteristic, true);
            MessageFormatter.formatMessageTriple(TAG, "BluetoothGatt.setCharacteristicNotification call: characteristic = LSS_CONTROL_POINT, enable = true", notification ? " Success" : " Error");
            BluetoothGattDescriptor descriptor = this.controlPointCharacteristic.getDescriptor(GattUuids.CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR);
            if (descriptor == null) {
                return;
            }
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            IntPair wait = update(12);
            boolean writeDescriptor = this.gatt.writeDescriptor(descriptor);
            MessageFormatter.formatMessageTriple(TAG, "BluetoothGatt.writeDescriptor call: descriptor = " + descriptor.getUuid(), writeDescriptor ? " Success" : " Error");
            // The descriptor write is awaited only when both calls were accepted; otherwise event
            // 14 is posted and consumed to leave state 6.
            if (notification && writeDescriptor) {
                waitForResponse(wait);
            } else {
                cancelWait(wait, 14);
            }
            this.ackNotifyUuids = loadAckUuids();
            for (int i = 0; i < this.ackNotifyUuids.length; i++) {
                if (!this.ackNotifyUuids[i].equals("")) {
                    setNotification(UUID.fromString(this.ackNotifyUuids[i]), true);
                }
            }
        }
    }

    /**
     * str is a Bluetooth address. getRemoteDevice returns an object for any well-formed address,
     * so the loop really waits, while scanning, for the stack to learn the device's name. That is
     * up to 100 polls of 100 ms, about 10 s. Returns the name, or null on timeout, when no scanner
     * is available, or when the address is malformed (IllegalArgumentException).
     */
    @Override
    public final String scanForDevice(String str) {
        String str2 = null;
        // Cleared first so that connect's fallback cannot pick a device from an earlier search.
        this.connectedDevice = null;
        clearScanned();
        if (this.bluetoothAdapter == null || this.bluetoothAdapter.getBluetoothLeScanner() == null) {
            return null;
        }
        BluetoothDevice bluetoothDevice = null;
        boolean scanStarted = false;
        // Scan results keep reaching onDeviceFound during the wait, so the scan lists fill as a
        // side effect.
        for (int i = 0; i < 100; i++) {
            if (str2 != null) {
                this.bluetoothAdapter.getBluetoothLeScanner().stopScan(this.scanCallback);
                MessageFormatter.formatMessage(TAG, "BluetoothAdapter.stopLeScan call");
                break;
            }
            if (!scanStarted) {
                this.bluetoothAdapter.getBluetoothLeScanner().startScan(this.scanCallback);
                MessageFormatter.formatMessageTriple(TAG, "BluetoothAdapter.startLeScan call", " Success");
                scanStarted = true;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.getStackTraceString(e);
            }
            if (this.bluetoothAdapter != null) {
                try {
                    bluetoothDevice = this.bluetoothAdapter.getRemoteDevice(str);
                } catch (IllegalArgumentException e2) {
                    Log.getStackTraceString(e2);
                }
            }
            // A name found here ends the loop on the next pass, which stops the scan.
            if (bluetoothDevice != null) {
                this.connectedDevice = bluetoothDevice;
                str2 = bluetoothDevice.getName();
            }
        }
        // Reached after the 100 polls or after the break; the scan is stopped here in either case.
        this.bluetoothAdapter.getBluetoothLeScanner().stopScan(this.scanCallback);
        MessageFormatter.formatMessage(TAG, "BluetoothAdapter.stopLeScan call");
        return str2;
    }

    /**
     * Returns a copy, so the caller can keep or change it while scanning continues; it is null
     * only if the list was never created.
     */
    @Override
    public final synchronized ArrayList<String> getScannedNames() {
        ArrayList<String> arrayList;
        if (this.scannedNames == null) {
            arrayList = null;
        } else {
            arrayList = new ArrayList<>();
            arrayList.addAll(this.scannedNames);
        }
        return arrayList;
    }

    /**
     * Empties both lists together so their indices stay paired.
     */
    @Override
    public final void clearScanned() {
        this.scannedDevices.clear();
        this.scannedNames.clear();
    }

    /**
     * Applies event i and then waits as the IntPair form does; writeValue uses it because event 9
     * changes nothing before the write.
     */
    private BleResult waitForResponse(int i) {
        return waitForResponse(update(i));
    }

    /**
     * Waits as above for the entry update(i) gave. A request whose answer may come at once moves
     * the state with update(i) before it goes out, so that postResult finds the waiting state.
     */
    private BleResult waitForResponse(IntPair update) {
        int nextState = update.first;
        int result = update.second;
        BleResult bleResult;
        if (7 != nextState) {
            try {
                // take has no time limit of its own. The wait ends only when some path calls
                // postResult with a result other than 5, such as the connect timeout or an adapter
                // shutdown.
                bleResult = this.responseQueue.take();
            } catch (Exception e) {
                // An interruption gives null, which every caller that reads the result treats as
                // failure 1.
                Log.getStackTraceString(e);
                bleResult = null;
            }
        } else {
            // The entry left the state unchanged, so no callback answer is expected, and the
            // entry's code is handed back at once.
            bleResult = new BleResult(result);
        }
        return bleResult;
    }

    /**
     * Ends the wait update() began for a request that did not go out: the failure event i moves
     * the state back as a failed answer would, and the one answer queued is taken.
     */
    private void cancelWait(IntPair update, int i) {
        // Example: a refused read applies stateTable[7][4] = (2, 1), queues status 1, and the take
        // below removes it, so the queue is empty for the next request.
        if (7 != update.first) {
            postResult(i, new BleResult());
            waitForResponse(update);
        }
    }

    private synchronized BluetoothDevice getPendingDevice() {
        return this.pendingDevice;
    }

    /**
     * Reads the five slots from preferences on every call; a missing key reads as "", the mark of
     * an empty slot.
     */
    private String[] loadAckUuids() {
        String[] strArr = new String[NOTIFICATION_UUID_NUM];
        for (int i = 0; i < NOTIFICATION_UUID_NUM; i++) {
            strArr[i] = new PreferencesStore(this.context, STATES_TABLE_UUID_PREF).getString(STATES_TABLE_UUID_VALUE_PREF + String.valueOf(i), "");
        }
        return strArr;
    }

    /**
     * Looks up the entry for event i in the current state and moves to its next state unless that
     * is 7. This happens under the lock, so a request and a callback cannot interleave between
     * lookup and move. Callers use first to decide whether to wait and second as the code.
     */
    private synchronized IntPair update(int i) {
        IntPair intPair;
        intPair = this.stateTable[i][this.state];
        int nextState = intPair.first;
        int result = intPair.second;
        if (7 != nextState) {
            this.state = nextState;
        }
        return intPair;
    }

    /**
     * The same lookup without moving the state. A request first checks here whether it is allowed
     * (5 or 0) and moves the state with update only when it is about to send.
     */
    private synchronized int checkState(int i) {
        return this.stateTable[i][this.state].second;
    }

    /**
     * Called for each scan result on the scanner's callback thread. Without a client ID it lists
     * advertisements that carry the service UUID but no LSS advertising info, merging repeats by
     * complete name. With a client ID it lists advertisements whose service data matches the ID
     * and calls onStop whenever a matching name is listed. listener.onComplete fires only when a
     * new entry was added.
     */
    protected void onDeviceFound(AdvertisementData advertisementData) {
        boolean notify = false;
        if (this.clientId == null) {
            // While connected, the connected device's own advertisements are ignored.
            if (this.connectionState == 3) {
                BluetoothDevice pendingDevice2 = getPendingDevice();
                if (pendingDevice2 != null && pendingDevice2.getAddress().equals(advertisementData.device.getAddress())) {
                    return;
                }
            }
            if (advertisementData.hasUuid) {
                synchronized (this) {
                    if (!advertisementData.hasLssAdInfo) {
                        boolean listed = false;
                        AdvertisementData advertisementData2 = null;
                        int i = 0;
                        while (true) {
                            if (i >= this.scannedDevices.size()) {
                                break;
                            }
                            advertisementData2 = this.scannedDevices.get(i);
                            // Stored entries always have a non-null name, because only named
                            // advertisements are ever added.
                            if (advertisementData2.completeName.equals(advertisementData.completeName)) {
                                listed = true;
                                break;
                            }
                            i++;
                        }
                        String str = advertisementData.completeName;
                        if (!listed) {
                            if (str != null) {
                                this.scannedDevices.add(advertisementData);
                                this.scannedNames.add(str);
                                notify = true;
                            }
                        } else {
                            // Only fields the new advertisement carries (non-null or non-zero)
                            // overwrite the stored ones, while signal strength is always
                            // refreshed.
                            if (advertisementData.device != null) {
                                advertisementData2.device = advertisementData.device;
                            }
                            advertisementData2.rssi = advertisementData.rssi;
                            if (advertisementData.rawData != null) {
                                advertisementData2.rawData = advertisementData.rawData;
                            }
                            if (advertisementData.shortName != null) {
                                advertisementData2.shortName = advertisementData.shortName;
                            }
                            if (advertisementData.completeName != null) {
                                advertisementData2.completeName = advertisementData.completeName;
                            }
                            if (advertisementData.lssValue != 0) {
                                advertisementData2.lssValue = advertisementData.lssValue;
                            }
                            if (advertisementData.lssData != null) {
                                advertisementData2.lssData = advertisementData.lssData;
                            }
                            if (advertisementData.lssFlags != 0) {
                                advertisementData2.lssFlags = advertisementData.lssFlags;
                            }
                            this.scannedDevices.set(i, advertisementData2);
                            this.scannedNames.set(i, advertisementData2.completeName);
                        }
                    }
                }
            }
        } else {
            // Reduces to: service data present and (forceAutoConnect, or not limited discoverable,
            // or general discoverable).
            if ((advertisementData.lssData != null && !this.forceAutoConnect && !advertisementData.isLimitedDiscoverable()) || (advertisementData.lssData != null && (this.forceAutoConnect || advertisementData.isGeneralDiscoverable()))) {
                byte[] bArr = advertisementData.lssData;
                byte[] bArr2 = new byte[this.clientId.length];
                byte[] bArr3 = new byte[this.clientId.length];
                // Service data shorter than eight bytes is padded with zeros, and longer data is
                // cut at eight.
                System.arraycopy(bArr, 0, bArr3, 0, Math.min(bArr.length, bArr3.length));
                // Bytes 4 to 7 are ignored when comparing the client ID
                for (int i2 = 0; i2 < bArr2.length; i2++) {
                    bArr2[i2] = this.clientId[i2];
                    if (i2 < 4 || i2 >= 8) {
                        bArr2[i2] = this.clientId[i2];
                    } else {
                        bArr3[i2] = 0;
                        bArr2[i2] = 0;
                    }
                }
                // lssData (4 bytes) must equal the client ID in bytes 0 to 3. For example, ID
                // 01 02 03 04 AA BB CC DD matches lssData 01 02 03 04.
                if (Arrays.equals(bArr2, bArr3)) {
                    boolean add;
                    // A limited discoverable device is listed only with forceAutoConnect or a
                    // non-zero autoConnectFlag.
                    if (!advertisementData.isLimitedDiscoverable() || this.forceAutoConnect || this.autoConnectFlag != 0) {
                        add = true;
                    } else {
                        add = false;
                    }
                    if (advertisementData.completeName != null) {
                        if (add) {
                            synchronized (this) {
                                // A name already listed is not added again, and notify then stays
                                // false.
                                if (this.scannedNames.contains(advertisementData.completeName)) {
                                    add = false;
                                } else {
                                    this.scannedDevices.add(advertisementData);
                                    this.scannedNames.add(advertisementData.completeName);
                                }
                            }
                        }
                        String str2 = advertisementData.completeName;
                        // The listed entry takes this advertisement's device, and onStop is called
                        // once for each advertisement whose name is listed.
                        for (int i3 = 0; i3 < this.scannedDevices.size(); i3++) {
                            AdvertisementData advertisementData3 = this.scannedDevices.get(i3);
                            if (str2.equals(advertisementData3.completeName)) {
                                advertisementData3.device = advertisementData.device;
                                onStop();
                                break;
                            }
                        }
                    }
                    notify = add;
                } else {
                    new String(this.clientId);
                    new String(advertisementData.lssData);
                }
            }
        }
        if (notify) {
            this.listener.onComplete();
        }
    }

    @Override
    public final void setForceAutoConnect(boolean forceAutoConnect) {
        this.forceAutoConnect = forceAutoConnect;
    }

    @Override
    public final void setAutoConnectFlag(int i) {
        this.autoConnectFlag = i;
    }

    @Override
    public void release() {
    }

    /**
     * Empty here. onDeviceFound calls it after a client-ID match is listed, and since it is public
     * and not final, a subclass can override it.
     */
    @Override
    public void onStop() {
    }

    /**
     * Handles timeout messages on the looper of timeoutThread. connect posts message 1, which
     * resets the connection; messages 2 to 4 disconnect the link if there is one.
     */
    final class TimeoutHandler extends Handler {
        public TimeoutHandler(Looper looper) {
            super(looper);
        }

        /**
         * Clears every pending timeout kind; called before a new timeout is armed and on any link
         * state change.
         */
        final void removeTimeouts() {
            removeMessages(1);
            removeMessages(2);
            removeMessages(3);
            removeMessages(4);
        }

        @Override
        public final void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    BluetoothCameraConnection.this.resetConnection();
                    return;
                case 2:
                    if (BluetoothCameraConnection.this.gatt != null) {
                        BluetoothCameraConnection.this.gatt.disconnect();
                        return;
                    }
                    return;
                case 3:
                    if (BluetoothCameraConnection.this.gatt != null) {
                        BluetoothCameraConnection.this.gatt.disconnect();
                        return;
                    }
                    return;
                case 4:
                    if (BluetoothCameraConnection.this.gatt != null) {
                        BluetoothCameraConnection.this.gatt.disconnect();
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Tears the link down locally without waiting for a callback. It closes the handle, reports 4
     * and posts event 4, which ends a blocked connect with 1 (stateTable[4][1] = (0, 1)), a
     * blocked disconnect with 0, and any other blocked request with 1. Called on the connect
     * timeout and when the adapter turns off.
     */
    final synchronized void resetConnection() {
        if (this.gatt != null) {
            this.gatt.close();
            MessageFormatter.formatMessage(TAG, "BluetoothGatt.close call");
        }
        this.gatt = null;
        this.connectionState = 4;
        this.listener.onErrorCode(4);
        postResult(4, new BleResult());
    }

    /**
     * Applies completion event factor to the table and, unless the entry's code is 5, stamps that
     * code on result and queues it for the waiting caller. Code 5 means no wait expects this event
     * in the current state, so the result is dropped. Example: event 13 in state 6 gives (2, 0),
     * so the state returns to 2 and status 0 is queued.
     */
    public final void postResult(int factor, BleResult result) {
        int result2 = update(factor).second;
        if (5 != result2) {
            result.status = result2;
            try {
                responseQueue.put(result);
            } catch (InterruptedException | NullPointerException e) {
                Log.getStackTraceString(e);
            }
        }
    }
}
