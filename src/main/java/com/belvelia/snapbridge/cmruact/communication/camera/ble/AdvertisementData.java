/*
 * Parses a raw Bluetooth LE advertisement as a run of length-prefixed records and keeps the
 * device, RSSI and raw bytes. Recognized record types fill flags, a 128-bit service UUID, the
 * short and complete names, the transmit power and a vendor block split into lssValue, lssData and
 * lssFlags. The discoverable queries test bits of lssFlags. Parsing stops at the first malformed
 * or zero record and keeps what it has read so far.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.ble;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.UUID;

public final class AdvertisementData {
    boolean hasLssAdInfo;
    boolean hasUuid;
    byte[] lssData;
    byte lssFlags;
    short lssValue;
    byte[] rawData;
    int rssi;
    private byte flags = 0;
    String shortName = null;
    String completeName = null;
    private byte txPowerLevel = 0;
    private UUID serviceUuid = null;
    BluetoothDevice device = null;

    public AdvertisementData(BluetoothDevice bluetoothDevice, int rssi, byte[] data) {
        this.hasUuid = false;
        this.lssData = null;
        this.hasLssAdInfo = false;
        this.device = bluetoothDevice;
        this.rssi = rssi;
        this.rawData = data;
        this.shortName = null;
        this.completeName = null;
        this.lssValue = (short) 0;
        this.lssData = null;
        this.lssFlags = (byte) 0;
        int offset = 0;
        while (offset < data.length) {
            int typeIndex = offset + 1;
            // each AD structure is a length byte followed by a type byte and its payload
            int length = data[offset] - 1;
            // length counts payload bytes only, so a length byte of 2 gives 1. A length byte of 0
            // or 1 ends parsing. So does any value of 128 or more, which reads as negative in a
            // signed byte.
            if (length <= 0) {
                return;
            }
            int payloadStart = typeIndex + 1;
            // Stops instead of reading past the array when a record claims more bytes than remain.
            if (typeIndex >= data.length || payloadStart + length > data.length) {
                return;
            }
            byte type = data[typeIndex];
            if (type == 0) {
                return;
            }
            byte[] payload = Arrays.copyOfRange(data, payloadStart, payloadStart + length);
            if (type != -1) {
                if (type == 1) {
                    this.flags = payload[0];
                } else if (type == 7 && payload.length == 16) {
                    StringBuilder sb = new StringBuilder("");
                    for (int i = 0; i < payload.length; i++) {
                        if (i == 4 || i == 6 || i == 8 || i == 10) {
                            sb.append("-");
                        }
                        sb.append(Character.forDigit((payload[i] >> 4) & 15, 16));
                        sb.append(Character.forDigit(payload[i] & 15, 16));
                    }
                    this.serviceUuid = UUID.fromString(sb.toString());
                    if (this.serviceUuid.compareTo(GattUuids.PAIRING_CHARACTERISTIC) == 0) {
                        this.hasUuid = true;
                    }
                } else if (type == 8) {
                    try {
                        this.shortName = new String(payload, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        Log.getStackTraceString(e);
                    }
                    if (this.shortName != null) {
                        new StringBuilder("Short Name").append(this.shortName);
                    }
                } else if (type == 9) {
                    try {
                        int nameLength = 0;
                        // The complete name is cut at the first zero byte, whereas the short name
                        // keeps the whole payload.
                        while (nameLength < payload.length && payload[nameLength] != 0) {
                            nameLength++;
                        }
                        byte[] nameBytes = new byte[nameLength];
                        System.arraycopy(payload, 0, nameBytes, 0, nameLength);
                        this.completeName = new String(nameBytes, "UTF-8");
                    } catch (UnsupportedEncodingException e2) {
                        Log.getStackTraceString(e2);
                    }
                    if (this.completeName != null) {
                        new StringBuilder("Cmp Name").append(this.completeName);
                    }
                } else if (type == 10) {
                    this.txPowerLevel = payload[0];
                }
            } else {
                // Type -1 is 0xFF as a signed byte. lssValue is read little-endian, and only from
                // a 7-byte payload: bytes 34 12 give 0x1234. With at least 7 bytes, lssData takes
                // bytes 2 to 5 and lssFlags takes byte 6. With fewer, lssData stays four zero
                // bytes and lssFlags stays 0.
                this.hasLssAdInfo = true;
                if (payload.length == 7) {
                    this.lssValue = (short) payload[1];
                    this.lssValue = (short) (this.lssValue << 8);
                    this.lssValue = (short) (this.lssValue | (payload[0] & 255));
                }
                this.lssData = new byte[4];
                if (payload.length >= 7) {
                    System.arraycopy(payload, 2, this.lssData, 0, 4);
                    this.lssFlags = payload[6];
                } else {
                    this.lssFlags = (byte) 0;
                }
            }
            // Skips the length byte, the type byte and the payload. For example, bytes 02 01 06
            // set flags to 6 and move offset from 0 to 3.
            offset = payloadStart + length;
        }
    }

    /**
     * True when bit 1 of lssFlags is set, for example with 0x02 or 0x03.
     */
    public final boolean isGeneralDiscoverable() {
        return (this.lssFlags & 2) > 0;
    }

    public final boolean isLimitedDiscoverable() {
        return (this.lssFlags & 1) > 0;
    }
}
