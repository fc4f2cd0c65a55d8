package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ShootingInfo;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;
import com.belvelia.snapbridge.cmruact.communication.camera.parse.DeviceInfo;

/**
 * Builds a ShootingInfo from the packet's DeviceInfo and reports it for GET_OBJECT_INFO with
 * outcome 1, but only for packet type 16402.
 */
final class NotifyObjectInfoDetails implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object param) {
        ResponsePacket packet = (ResponsePacket) param;
        // This cast runs for every packet type, so data must be a DeviceInfo or null even when the
        // type check below fails.
        DeviceInfo objectInfo = (DeviceInfo) packet.data;
        // Any other type returns true without reporting anything and without touching the
        // command's state.
        if (16402 == packet.type) {
            ShootingInfo item = new ShootingInfo();
            int powerMode = objectInfo.fmVersion;
            // enabled is true only when fmVersion is exactly 1.
            boolean isEnabled = 1 == powerMode;
            item.bulbTime = objectInfo.protocolVersion;
            item.delay = objectInfo.vendorId;
            item.enabled = isEnabled;
            // deviceType goes through setUnsignedDuration rather than a plain field store.
            item.setUnsignedDuration(objectInfo.deviceType);
            // Fields are copied across exactly as listed. Source and target names do not match, so
            // keep each pairing when editing.
            item.width = objectInfo.functionMode;
            item.height = objectInfo.height;
            item.remaining = objectInfo.remaining;
            item.elapsed = objectInfo.elapsed;
            item.interval = objectInfo.interval;
            item.count = objectInfo.count;
            item.limit = objectInfo.limit;
            // info is wrapped in a new ValueHolder instead of being assigned directly.
            item.info = new ValueHolder(objectInfo.info);
            item.flags = objectInfo.flags;
            item.label = objectInfo.manufacturer;
            item.path = objectInfo.model;
            item.note = objectInfo.serialNumber;
            CameraSession session = processor.findSession(command.param1);
            // A missing session drops the report, but state is still reset inside this branch.
            if (session != null) {
                session.listener.onResponse(CameraEventType.NKL_RES_GET_OBJECT_INFO, 1, item);
            }
            command.state = 0;
        }
        return true;
    }
}
