/*
 * Turns a response to the current object request into an add-object notification, then moves on to
 * the next pending object. When the data type is 0x4012, the DeviceInfo payload is copied into a
 * ShootingInfo and broadcast to sessions, tagged with the command's current target. After that,
 * ObjectSender requests the next entry in cmd.results. The command is closed only when nothing was
 * left to send, and then the processor state may also change.
 */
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

final class AddObjectStep implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command activeCommand, Object payload) {
        ResponsePacket returnValue = (ResponsePacket) payload;
        ResultListCommand cmd = (ResultListCommand) activeCommand;
        // Only this data type is read as a DeviceInfo. Any other type skips the notification, but
        // the queue still advances below.
        if (0x4012 == returnValue.dataType) {
            DeviceInfo deviceInfo = (DeviceInfo) returnValue.payload;
            ShootingInfo info = new ShootingInfo();
            info.bulbTime = deviceInfo.storageId;
            info.delay = deviceInfo.objectFormat;
            // Any nonzero protectionStatus counts as enabled.
            if (deviceInfo.protectionStatus == 0) {
                info.enabled = false;
            } else {
                info.enabled = true;
            }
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
            // target was set by ObjectSender when it sent the request being answered, so the event
            // names the object this packet describes.
            processor.notifySessions(CameraEventType.NKL_NOTIFY_ADD_OBJECT, new CommandEnvelope(cmd.target, info));
        }
        ObjectSender sender = new ObjectSender();
        // Unlike FrameSender, sendNextObject already returns true for completion, so no negation
        // is needed. When the command's done flag is set and the list is empty, it also moves the
        // processor to state 3.
        boolean done = ObjectSender.sendNextObject(processor, cmd);
        if (done) {
            cmd.state = 0;
        }
        return done;
    }
}
