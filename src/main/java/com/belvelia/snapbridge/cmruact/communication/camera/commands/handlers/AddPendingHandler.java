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
 * Like AddObjectHandler, but advances through PendingDispatcher. It publishes object info, then
 * requests the next pending entry.
 */
final class AddPendingHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor commandProcessor, Command command, Object o) {
        ResponsePacket responsePacket = (ResponsePacket) o;
        ListCommand listCommand = (ListCommand) command;
        // Only 16402 carries DeviceInfo. Other codes skip the notification, but the next entry is
        // still requested.
        if (16402 == responsePacket.responseCode) {
            DeviceInfo deviceInfo = (DeviceInfo) responsePacket.data;
            ShootingInfo shootingInfo = new ShootingInfo();
            // Target fields take the paired source fields shown, not same-named ones. Keep this
            // pairing when changing either class.
            shootingInfo.bulbTime = deviceInfo.protocolVersion;
            shootingInfo.delay = deviceInfo.vendorId;
            // productId 0 means disabled; any other value means enabled.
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
            // target is the handle PendingDispatcher last stored when it sent a request.
            CommandEnvelope commandEnvelope = new CommandEnvelope(listCommand.target, shootingInfo);
            commandProcessor.notifySessions(CameraEventType.NKL_NOTIFY_ADD_OBJECT, commandEnvelope);
        }
        final PendingDispatcher pendingDispatcher = new PendingDispatcher();
        final boolean dispatch = pendingDispatcher.dispatch(commandProcessor, listCommand);
        // On false, a new request was sent and the state stays 2.
        if (dispatch) {
            listCommand.state = 0;
        }
        return dispatch;
    }
}
