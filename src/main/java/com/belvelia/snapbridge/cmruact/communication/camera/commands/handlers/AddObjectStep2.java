/*
 * Handles a response for an item command: when the packet carries data type 16402, its DeviceInfo
 * payload is copied field by field into a new ShootingInfo. That ShootingInfo is wrapped with the
 * request's target in a CommandEnvelope and sent to sessions as NKL_NOTIFY_ADD_OBJECT. Whatever
 * the data type, it then asks PendingRequestStarter to start the next request and reports the
 * command finished only if none was started.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ItemCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.CommandEnvelope;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ShootingInfo;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;
import com.belvelia.snapbridge.cmruact.communication.camera.parse.DeviceInfo;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;

final class AddObjectStep2 implements CommandInterceptor {
    AddObjectStep2() {
    }

    @Override
    public boolean intercept(CommandProcessor env, Command cmd, Object event) {
        ResponsePacket resp = (ResponsePacket) event;
        ItemCommand request = (ItemCommand) cmd;
        // Other data types skip the notification but still fall through to starting the next
        // request.
        if (16402 == resp.dataType) {
            DeviceInfo info = (DeviceInfo) resp.payload;
            ShootingInfo shooting = new ShootingInfo();
            shooting.bulbTime = info.storageId;
            shooting.delay = info.objectFormat;
            // Only a protectionStatus of 0 clears enabled; any non-zero value sets it to true, not
            // just 1.
            if (info.protectionStatus == 0) {
                shooting.enabled = false;
            } else {
                shooting.enabled = true;
            }
            shooting.setUnsignedDuration(info.compressedSize);
            shooting.width = info.thumbFormat;
            shooting.height = info.thumbCompressedSize;
            shooting.remaining = info.thumbPixWidth;
            shooting.elapsed = info.thumbPixHeight;
            shooting.interval = info.imagePixWidth;
            shooting.count = info.imagePixHeight;
            shooting.limit = info.imageBitDepth;
            shooting.info = new ValueHolder(info.parentObject);
            shooting.flags = info.associationType;
            shooting.label = info.fileName;
            shooting.path = info.captureDate;
            shooting.note = info.modificationDate;
            CommandEnvelope envelope = new CommandEnvelope(request.target, shooting);
            env.notifySessions(CameraEventType.NKL_NOTIFY_ADD_OBJECT, envelope);
        }
        new PendingRequestStarter();
        // When startNextRequest returns false, the command is reset to state 0 and true is
        // returned. When it returns true, the state is left untouched and false is returned.
        boolean started = PendingRequestStarter.startNextRequest(env, request);
        if (!started) {
            request.state = 0;
        }
        return !started;
    }
}
