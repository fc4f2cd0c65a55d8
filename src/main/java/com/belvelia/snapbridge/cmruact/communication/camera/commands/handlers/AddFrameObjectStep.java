/*
 * Turns a response to the current frame request into an add-object notification, then moves on to
 * the next pending frame. When the packet's data type is 0x4012, the parsed DeviceInfo is copied
 * field by field into a new ShootingInfo and broadcast to sessions for the command's current
 * target. Whatever the data type, FrameSender is then asked to request the next entry in
 * cmd.results. The command stays open while a request went out and is closed with state 0 once
 * nothing is left.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ResultCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.CommandEnvelope;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ShootingInfo;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;
import com.belvelia.snapbridge.cmruact.communication.camera.parse.DeviceInfo;

final class AddFrameObjectStep implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command activeCommand, Object payload) {
        ResponsePacket returnValue = (ResponsePacket) payload;
        ResultCommand cmd = (ResultCommand) activeCommand;
        // The DeviceInfo cast below happens only inside this check. Packets of any other data type
        // send no notification but still advance the queue.
        if (0x4012 == returnValue.dataType) {
            DeviceInfo deviceInfo = (DeviceInfo) returnValue.payload;
            ShootingInfo info = new ShootingInfo();
            info.bulbTime = deviceInfo.storageId;
            info.delay = deviceInfo.objectFormat;
            // Any nonzero protectionStatus, not just 1, sets enabled to true.
            if (deviceInfo.protectionStatus == 0) {
                info.enabled = false;
            } else {
                info.enabled = true;
            }
            // compressedSize goes through setUnsignedDuration, not a direct field store.
            info.setUnsignedDuration(deviceInfo.compressedSize);
            info.width = deviceInfo.thumbFormat;
            info.height = deviceInfo.thumbCompressedSize;
            info.remaining = deviceInfo.thumbPixWidth;
            info.elapsed = deviceInfo.thumbPixHeight;
            info.interval = deviceInfo.imagePixWidth;
            info.count = deviceInfo.imagePixHeight;
            info.limit = deviceInfo.imageBitDepth;
            info.info = new ValueHolder(deviceInfo.parentObject);
            info.flags = deviceInfo.associationType;
            info.label = deviceInfo.fileName;
            info.path = deviceInfo.captureDate;
            info.note = deviceInfo.modificationDate;
            // cmd.target still holds the handle that FrameSender stored when it sent the request
            // this packet answers, so the event carries that object.
            processor.notifySessions(CameraEventType.NKL_NOTIFY_ADD_OBJECT, new CommandEnvelope(cmd.target, info));
        }
        FrameSender sender = new FrameSender();
        // sendNextFrame returns true when it sent a request, so done is its negation. For example,
        // with two entries left, one is popped and sent, and this step returns false.
        boolean done = !FrameSender.sendNextFrame(processor, cmd);
        if (done) {
            cmd.state = 0;
        }
        return done;
    }
}
