/*
 * Writes the bytes of a UUID-addressed packet to the camera link by UUID. It then posts message
 * 16847089 with arg1 set to 0 when writeValueByUuid returned 0, and to 1 for any other return
 * value.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import com.belvelia.snapbridge.cmruact.communication.camera.ble.UuidDataPacket;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

final class SendBufferAction implements EventHandler {
    SendBufferAction() {
    }

    public final boolean handleEvent(LSBackgroundService lSBackgroundService, ServiceState serviceState, int i, Object obj, int i2) {
        UuidDataPacket uuidDataPacket = (UuidDataPacket) obj;
        // The buffer is sized exactly to the data, so an empty data array gives a zero-capacity
        // buffer.
        ByteBuffer allocate = ByteBuffer.allocate(uuidDataPacket.data.length);
        allocate.order(ByteOrder.LITTLE_ENDIAN);
        allocate.put(uuidDataPacket.data);
        // The incoming i is overwritten here, so its value never reaches the message.
        if (lSBackgroundService.bleManager.cameraLink.writeValueByUuid(uuidDataPacket.uuid, allocate) == 0) {
            i = 0;
        } else {
            i = 1;
        }
        serviceState.state = serviceState.state;
        lSBackgroundService.postToHandler(16847089, i, 0, null);
        return false;
    }
}
