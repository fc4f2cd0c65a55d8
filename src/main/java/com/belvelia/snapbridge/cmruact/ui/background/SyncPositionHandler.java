/*
 * Sends the phone's position to the camera. It does so only in state 2, when a GpsInfo is passed
 * and the sync preference equals 1, by writing a packed location record to characteristic 7. The
 * result posted to the caller's message code with bit 24 set is 0 for a successful write, 5 when
 * the state is neither 0 nor 2, and 1 otherwise, including in state 0.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import com.belvelia.snapbridge.cmruact.communication.camera.ble.CameraCommandChannel;
import com.belvelia.snapbridge.cmruact.communication.camera.ble.GpsInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

final class SyncPositionHandler implements EventHandler {
    @Override // com.belvelia.snapbridge.cmruact.ui.background.EventHandler
    public final boolean handleEvent(final LSBackgroundService lsBackgroundService, ServiceState serviceState, int message, Object pairingType, int bManualConnectionFlag) {
        int state = serviceState.state;
        int result = 1;

        // State 0 reports 1 without trying; any state other than 0 or 2 reports 5.
        if (state != 0) {
            if (state != 2) {
                result = 5;
            } else if (pairingType != null && 1 == lsBackgroundService.getIntPref("act_key_sync_position_to_camera")) {
                GpsInfo gpsInfo = (GpsInfo) pairingType;
                CameraPairing bleManager = lsBackgroundService.bleManager;
                if (gpsInfo != null) {
                    CameraCommandChannel cameraLink = bleManager.cameraLink;
                    // Location payload written to characteristic 7
                    ByteBuffer buffer = ByteBuffer.allocate(41);
                    // Little-endian order applies to the short and char fields, so the leading 127
                    // goes out as bytes 7F 00.
                    buffer.order(ByteOrder.LITTLE_ENDIAN);
                    buffer.putShort((short) 127);
                    buffer.put(gpsInfo.latitudeRef);
                    buffer.put(gpsInfo.latitudeDegrees);
                    buffer.put(gpsInfo.latitudeMinutes);
                    buffer.put(gpsInfo.latitudeSeconds);
                    buffer.put(gpsInfo.latitudeFraction);
                    buffer.put(gpsInfo.longitudeRef);
                    buffer.put(gpsInfo.longitudeDegrees);
                    buffer.put(gpsInfo.longitudeMinutes);
                    buffer.put(gpsInfo.longitudeSeconds);
                    buffer.put(gpsInfo.longitudeFraction);
                    buffer.put(gpsInfo.altitudeRef);
                    buffer.put(gpsInfo.satellites);
                    buffer.putChar(gpsInfo.altitude);
                    buffer.putShort(gpsInfo.year);
                    buffer.put(gpsInfo.month);
                    buffer.put(gpsInfo.day);
                    buffer.put(gpsInfo.hour);
                    buffer.put(gpsInfo.minute);
                    buffer.put(gpsInfo.second);
                    buffer.put(gpsInfo.centisecond);
                    buffer.put(gpsInfo.fixStatus);
                    byte[] datum = gpsInfo.mapDatum;
                    for (byte b : datum) {
                        buffer.put(b);
                    }
                    // Only a zero write status counts as success.
                    if (cameraLink.writeCharacteristicValue(7, buffer) == 0) {
                        result = 0;
                    }
                }
            }
        }

        lsBackgroundService.postToHandler(bManualConnectionFlag | 0x1000000, result, 0, null);
        return false;
    }
}
