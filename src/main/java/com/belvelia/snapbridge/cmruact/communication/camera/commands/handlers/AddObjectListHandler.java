/*
 * Handles a response for a ResultListCommand. A packet of data type 16402 has its DeviceInfo
 * payload copied into a new ShootingInfo, which is sent to sessions as NKL_NOTIFY_ADD_OBJECT
 * together with the command's target. The handler then calls ObjectListDispatcher to request the
 * next queued result, so each object answer triggers the request for the following one until the
 * queue is empty.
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

final class AddObjectListHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor commandProcessor, Command command, Object o) {
        ResponsePacket responsePacket = (ResponsePacket) o;
        ResultListCommand resultListCommand = (ResultListCommand) command;
        // Any other data type skips the notification but still moves the list on.
        if (16402 == responsePacket.dataType) {
            DeviceInfo deviceInfo = (DeviceInfo) responsePacket.payload;
            ShootingInfo shootingInfo = new ShootingInfo();
            shootingInfo.bulbTime = deviceInfo.storageId;
            shootingInfo.delay = deviceInfo.objectFormat;
            // Any nonzero protection status maps to enabled.
            if (deviceInfo.protectionStatus == 0) {
                shootingInfo.enabled = false;
            } else {
                shootingInfo.enabled = true;
            }
            shootingInfo.setUnsignedDuration(deviceInfo.compressedSize);
            shootingInfo.width = deviceInfo.thumbFormat;
            shootingInfo.height = deviceInfo.thumbCompressedSize;
            shootingInfo.remaining = deviceInfo.thumbPixWidth;
            shootingInfo.elapsed = deviceInfo.thumbPixHeight;
            shootingInfo.interval = deviceInfo.imagePixWidth;
            shootingInfo.count = deviceInfo.imagePixHeight;
            shootingInfo.limit = deviceInfo.imageBitDepth;
            shootingInfo.info = new ValueHolder(deviceInfo.parentObject);
            shootingInfo.flags = deviceInfo.associationType;
            shootingInfo.label = deviceInfo.fileName;
            shootingInfo.path = deviceInfo.captureDate;
            shootingInfo.note = deviceInfo.modificationDate;
            // Target is read before the dispatch below, which replaces it with the next entry's
            // value when another request is sent, so the order of these two steps matters.
            CommandEnvelope commandEnvelope = new CommandEnvelope(resultListCommand.target, shootingInfo);
            commandProcessor.notifySessions(CameraEventType.NKL_NOTIFY_ADD_OBJECT, commandEnvelope);
        }
        // Example: results holds two code values. The dispatcher removes the first, sends 4104
        // with it and returns false, so the command stays open at state 2. Once results is empty
        // it returns true, and it first sets the processor's state to 5 if done is set.
        final boolean with2 = new ObjectListDispatcher().dispatch(commandProcessor, resultListCommand);
        if (with2) {
            resultListCommand.state = 0;
        }
        return with2;
    }
}
