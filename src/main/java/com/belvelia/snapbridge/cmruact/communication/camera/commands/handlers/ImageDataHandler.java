/*
 * Turns a response's byte payload into a RawDataBlock and hands it to the session's
 * cameraInfo.dispatch with the command's target and index, then reports NKL_RES_GET_IMAGE with
 * code 1 and the target. The command must be an ItemIndexCommand and the payload a non-null
 * ResponsePacket, or a cast or field read throws before any session work.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

final class ImageDataHandler implements com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor {

    @Override
    public final boolean intercept(
            com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor processor,
            com.belvelia.snapbridge.cmruact.communication.camera.commands.Command command,
            Object payload) {
        com.belvelia.snapbridge.cmruact.communication.camera.commands.ItemIndexCommand cmd =
                (com.belvelia.snapbridge.cmruact.communication.camera.commands.ItemIndexCommand) command;
        com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket response =
                (com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket) payload;

        // response.payload must be a byte[]. Any other type throws ClassCastException, even with no
        // session.
        byte[] rawBytes = (byte[]) response.payload;
        com.belvelia.snapbridge.cmruact.communication.camera.dto.RawDataBlock dataBlock =
                new com.belvelia.snapbridge.cmruact.communication.camera.dto.RawDataBlock(rawBytes);

        com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession session =
                processor.findSession(command.param1);
        // Without a matching session for param1, the built block is dropped and nothing is
        // reported, but the command still ends in state 0.
        if (session != null) {
            // dispatch runs before the listener call, so the data is already stored when the
            // listener hears of it.
            session.cameraInfo.dispatch(dataBlock, cmd.target, cmd.index);
            session.listener.onResponse(
                    com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType.NKL_RES_GET_IMAGE,
                    1, cmd.target);
        }
        command.state = 0;
        return true;
    }
}
