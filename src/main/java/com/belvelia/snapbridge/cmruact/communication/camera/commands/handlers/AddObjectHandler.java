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

/**
 * Turns an object-info response into an add-object notification, then advances the list through
 * StepRunner.
 */
final class AddObjectHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor commandProcessor, Command command, Object o) {
        ResponsePacket responsePacket = (ResponsePacket) o;
        ListCommand listCommand = (ListCommand) command;
        // Only response code 16402 carries DeviceInfo. Any other code skips the notification but
        // still advances the list.
        if (16402 == responsePacket.responseCode) {
            DeviceInfo deviceInfo = (DeviceInfo) responsePacket.data;
            ShootingInfo shootingInfo = new ShootingInfo();
            // Each target field takes the source field paired with it here, not a same-named one.
            // Keep this pairing when changing either class.
            shootingInfo.bulbTime = deviceInfo.protocolVersion;
            shootingInfo.delay = deviceInfo.vendorId;
            // Any non-zero productId counts as enabled: 0 gives false, 3 gives true.
            if (deviceInfo.productId == 0) {
                shootingInfo.enabled = false;
            } else {
                shootingInfo.enabled = true;
            }
            shootingInfo.setUnsignedDuration(deviceInfo.deviceType);
            shootingInfo.width = deviceInfo.functionMode;
            shootingInfo.height = deviceInfo.height;
            shootingInfo.remaining = deviceInfo.remaining;
            shootingInfo.elapsed = deviceInfo.elapsed;
            shootingInfo.interval = deviceInfo.interval;
            shootingInfo.count = deviceInfo.count;
            shootingInfo.limit = deviceInfo.limit;
            shootingInfo.info = new ValueHolder(deviceInfo.info);
            shootingInfo.flags = deviceInfo.flags;
            shootingInfo.label = deviceInfo.manufacturer;
            shootingInfo.path = deviceInfo.model;
            shootingInfo.note = deviceInfo.serialNumber;
            // The envelope pairs the info with the target last stored on the command.
            CommandEnvelope commandEnvelope = new CommandEnvelope(listCommand.target, shootingInfo);
            commandProcessor.notifySessions(CameraEventType.NKL_NOTIFY_ADD_OBJECT, commandEnvelope);
        }
        final StepRunner stepRunner = new StepRunner();
        boolean step = stepRunner.run(commandProcessor, listCommand);
        // The state resets only when the step reports true. On false, the command keeps whatever
        // state it has.
        if (step) {
            command.state = 0;
        }
        return step;
    }
}
