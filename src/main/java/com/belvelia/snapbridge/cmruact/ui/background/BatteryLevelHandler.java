/*
 * Reads the GATT characteristic whose UUID arrives as the event data and wraps the bytes in a
 * UuidDataPacket. It posts that packet to the service handler together with a failure flag. A
 * successful battery-level read is also stored on bleManager.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import com.belvelia.snapbridge.cmruact.communication.camera.ble.ByteField;
import com.belvelia.snapbridge.cmruact.communication.camera.ble.GattUuids;
import com.belvelia.snapbridge.cmruact.communication.camera.ble.UuidDataPacket;

import java.nio.ByteBuffer;
import java.util.UUID;

final class BatteryLevelHandler implements EventHandler {
    @Override
    public final boolean handleEvent(LSBackgroundService service, ServiceState state, int msgId, Object data, int extra) {
        UUID uuid = (UUID) data;
        ByteBuffer buffer = ByteBuffer.allocate(512);
        // A nonzero status from readValueByUuid or a buffer limit of zero marks the read as
        // failed.
        boolean readFailed = service.bleManager.cameraLink.readValueByUuid(uuid, buffer) != 0 || buffer.limit() == 0;
        UuidDataPacket packet = new UuidDataPacket();
        packet.uuid = uuid;
        // array() hands over the whole 512-byte backing array, not only the bytes that were read.
        packet.setData(buffer.array());
        state.state = state.state;
        if (!readFailed && uuid.equals(GattUuids.BATTERY_LEVEL_CHARACTERISTIC)) {
            CameraPairing pairing = service.bleManager;
            pairing.batteryInfo = new ByteField(buffer);
            pairing.leastBatteryLevel = pairing.batteryInfo.value;
            new StringBuilder("バッテリー残量取得箇所 setBatteryLevel() -> setBatteryLevel = ")
                    .append(pairing.leastBatteryLevel);
        }
        // The packet is posted on failure too: the second argument is 1 when the read failed, else
        // 0.
        service.postToHandler(16847088, readFailed ? 1 : 0, 0, packet);
        return false;
    }
}
