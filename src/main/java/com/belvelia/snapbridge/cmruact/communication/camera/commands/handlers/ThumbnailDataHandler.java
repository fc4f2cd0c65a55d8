/*
 * Turns a thumbnail response into a DataPacket and reports it as get-thumbnail code 1. The payload
 * bytes are wrapped in a RawDataBlock and may be run through the session's cameraInfo.transform.
 * The block is paired with the command's item as header, and the command is then set to state 0.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ValueCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.DataPacket;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.RawDataBlock;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;

final class ThumbnailDataHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor commandProcessor, Command command, Object object) {
        ValueCommand valueCommand = (ValueCommand) command;
        // The payload must be a byte array; any other type throws ClassCastException here.
        byte[] bytes = (byte[]) ((ResponsePacket) object).payload;
        DataPacket dataPacket = new DataPacket();
        RawDataBlock rawDataBlock = new RawDataBlock(bytes);
        // The transform runs only when the command is enabled and a session exists; otherwise the
        // untransformed bytes are reported.
        if (valueCommand.enabled && commandProcessor.findSession(command.param1) != null) {
            rawDataBlock = commandProcessor.findSession(command.param1).cameraInfo.transform(rawDataBlock);
        }
        dataPacket.header = valueCommand.item;
        dataPacket.data = rawDataBlock;
        CameraSession session2 = commandProcessor.findSession(command.param1);
        if (session2 != null) {
            session2.listener.onResponse(CameraEventType.NKL_RES_GET_THUMBNAIL, 1, dataPacket);
        }
        // State is reset even when no session was found to report to.
        command.state = 0;
        return true;
    }
}
