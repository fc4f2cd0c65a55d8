package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ResultListCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.CommandEnvelope;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ShootingInfo;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;
import com.belvelia.snapbridge.cmruact.communication.camera.parse.DeviceInfo;

/**
 * Handles the reply to one object request, reports it, then requests the next queued object.
 */
final class AddObjectStep implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command activeCommand, Object payload) {
        ResponsePacket returnValue = (ResponsePacket) payload;
        ResultListCommand cmd = (ResultListCommand) activeCommand;
        // Other reply codes send no notification but still move on to the next object, so one
        // failed reply does not stop the list.
        if (0x4012 == returnValue.code) {
            DeviceInfo deviceInfo = (DeviceInfo) returnValue.payload;
            ShootingInfo info = new ShootingInfo();
            info.bulbTime = deviceInfo.protocolVersion;
            info.delay = deviceInfo.vendorId;
            // Any nonzero productId counts as enabled.
            if (deviceInfo.productId == 0) {
                info.enabled = false;
            } else {
                info.enabled = true;
            }
            info.setUnsignedDuration(deviceInfo.deviceType);
            info.width = deviceInfo.functionMode;
            info.height = deviceInfo.height;
            info.remaining = deviceInfo.remaining;
            info.elapsed = deviceInfo.elapsed;
            info.interval = deviceInfo.interval;
            info.count = deviceInfo.count;
            info.limit = deviceInfo.limit;
            // The same field mapping appears in AddFrameObjectStep; change both together.
            info.info = new ValueHolder(deviceInfo.info);
            info.flags = deviceInfo.flags;
            info.label = deviceInfo.manufacturer;
            info.path = deviceInfo.model;
            info.note = deviceInfo.serialNumber;
            // cmd.target is the value ObjectSender stored when it sent this request.
            processor.notifySessions(CameraEventType.NKL_NOTIFY_ADD_OBJECT, new CommandEnvelope(cmd.target, info));
        }
        ObjectSender sender = new ObjectSender();
        boolean done = ObjectSender.sendNextObject(processor, cmd);
        if (done) {
            cmd.state = 0;
        }
        return done;
    }
}
