/*
 * Handles a response for a ListCommand. When the packet has data type 16402, its DeviceInfo
 * payload is copied field by field into a new ShootingInfo, which is sent to sessions as
 * NKL_NOTIFY_ADD_OBJECT together with the command's current target. Whatever the data type,
 * StepRunner then decides whether the command goes on. A true result closes the command with state
 * 0 and is returned to the CommandProcessor.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ListCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.CommandEnvelope;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ShootingInfo;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;
import com.belvelia.snapbridge.cmruact.communication.camera.parse.DeviceInfo;

final class AddObjectHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor commandProcessor, Command command, Object o) {
        ResponsePacket responsePacket = (ResponsePacket) o;
        ListCommand listCommand = (ListCommand) command;
        // Other data types skip the notification but still reach StepRunner, so a packet without
        // object data can still advance or close the command.
        if (16402 == responsePacket.dataType) {
            DeviceInfo deviceInfo = (DeviceInfo) responsePacket.payload;
            ShootingInfo shootingInfo = new ShootingInfo();
            shootingInfo.bulbTime = deviceInfo.storageId;
            shootingInfo.delay = deviceInfo.objectFormat;
            // Any nonzero protection status counts as enabled, not just 1.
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
            // The envelope pairs the command's current target with the object data; this handler
            // only reads target and never sets it.
            CommandEnvelope commandEnvelope = new CommandEnvelope(listCommand.target, shootingInfo);
            commandProcessor.notifySessions(CameraEventType.NKL_NOTIFY_ADD_OBJECT, commandEnvelope);
        }
        final StepRunner stepRunner = new StepRunner();
        boolean step = stepRunner.run(commandProcessor, listCommand);
        // Only a true result resets the state to 0; on false the command's state is left as it is.
        if (step) {
            command.state = 0;
        }
        return step;
    }
}
