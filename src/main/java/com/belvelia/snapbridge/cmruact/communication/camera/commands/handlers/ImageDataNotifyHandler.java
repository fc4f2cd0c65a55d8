/*
 * Delivers raw bytes from a response to the camera session. The block goes to cameraInfo.dispatch,
 * keyed by the command's target and index, and the listener then gets NKL_RES_GET_IMAGE with code
 * 1 and the target as its data.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

final class ImageDataNotifyHandler implements com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor {

    @Override
    public final boolean intercept(
            com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor processor,
            com.belvelia.snapbridge.cmruact.communication.camera.commands.Command command,
            Object payload) {
        com.belvelia.snapbridge.cmruact.communication.camera.commands.ItemIndexCommand cmd =
                (com.belvelia.snapbridge.cmruact.communication.camera.commands.ItemIndexCommand) command;
        com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket response =
                (com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket) payload;

        // value as byte[] wrapped in RawDataBlock
        byte[] rawBytes = (byte[]) response.payload;
        // The casts and this wrapping run before findSession, so a null packet, or a payload that
        // is not a byte[], throws even when no session exists.
        com.belvelia.snapbridge.cmruact.communication.camera.dto.RawDataBlock dataBlock =
                new com.belvelia.snapbridge.cmruact.communication.camera.dto.RawDataBlock(rawBytes);

        com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession session =
                processor.findSession(command.param1);
        // With no session for param1, the block is discarded and nothing is reported. State 0 and
        // a true return still follow.
        if (session != null) {
            session.cameraInfo.dispatch(dataBlock, cmd.target, cmd.index);
            session.listener.onResponse(
                    com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType.NKL_RES_GET_IMAGE,
                    1, cmd.target);
        }
        command.state = 0;
        return true;
    }
}
