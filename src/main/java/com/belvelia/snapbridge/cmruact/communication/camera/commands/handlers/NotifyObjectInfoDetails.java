/*
 * Converts a DeviceInfo object-info payload into a ShootingInfo and reports it as a
 * GET_OBJECT_INFO response with outcome 1 to the session for command.param1. Conversion only
 * happens when the packet's dataType is 16402; for any other type the command is left as it is and
 * true is still returned. Most ShootingInfo fields are copied from one DeviceInfo field each,
 * unchanged.
 */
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

final class NotifyObjectInfoDetails implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object param) {
        ResponsePacket packet = (ResponsePacket) param;
        // The cast happens before the dataType check, so the payload must be a DeviceInfo (or
        // null) whatever the dataType.
        DeviceInfo objectInfo = (DeviceInfo) packet.payload;
        if (16402 == packet.dataType) {
            ShootingInfo item = new ShootingInfo();
            int powerMode = objectInfo.protectionStatus;
            // Only a protectionStatus of exactly 1 sets enabled; 0, 2 or any other value leaves it
            // false.
            boolean isEnabled = 1 == powerMode;
            item.bulbTime = objectInfo.storageId;
            item.delay = objectInfo.objectFormat;
            item.enabled = isEnabled;
            // compressedSize goes through setUnsignedDuration instead of a plain assignment.
            item.setUnsignedDuration(objectInfo.compressedSize);
            item.width = objectInfo.thumbFormat;
            item.height = objectInfo.thumbCompressedSize;
            item.remaining = objectInfo.thumbPixWidth;
            item.elapsed = objectInfo.thumbPixHeight;
            item.interval = objectInfo.imagePixWidth;
            item.count = objectInfo.imagePixHeight;
            item.limit = objectInfo.imageBitDepth;
            // parentObject is wrapped in a new ValueHolder rather than assigned directly.
            item.info = new ValueHolder(objectInfo.parentObject);
            item.flags = objectInfo.associationType;
            item.label = objectInfo.fileName;
            item.path = objectInfo.captureDate;
            item.note = objectInfo.modificationDate;
            CameraSession session = processor.findSession(command.param1);
            if (session != null) {
                session.listener.onResponse(CameraEventType.NKL_RES_GET_OBJECT_INFO, 1, item);
            }
            command.state = 0;
        }
        return true;
    }
}
