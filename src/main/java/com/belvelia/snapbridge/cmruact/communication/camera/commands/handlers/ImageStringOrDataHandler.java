/*
 * Stores an image response in the session's cameraInfo in one of two forms, chosen by the
 * command's index. Index 16 carries a String that goes to sendTo; any other index carries bytes
 * that are wrapped in a RawDataBlock and passed to dispatch along with the index. Either way the
 * listener then gets NKL_RES_GET_IMAGE with code 1 and the target, and the command ends in state
 * 0.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

final class ImageStringOrDataHandler
        implements com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor
{
    @Override
    public final boolean intercept(
            com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor processor,
            com.belvelia.snapbridge.cmruact.communication.camera.commands.Command command,
            Object payload)
    {
        com.belvelia.snapbridge.cmruact.communication.camera.commands.ItemIndexCommand cmd =
                (com.belvelia.snapbridge.cmruact.communication.camera.commands.ItemIndexCommand) command;
        com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket response =
                (com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket) payload;
        // The session is looked up once, before branching. The payload casts in both branches run
        // whether or not a session was found.
        com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession session =
                processor.findSession(command.param1);

        // For example, index 16 needs a String payload and index 3 a byte[]. A mismatched type
        // throws ClassCastException, while a null payload passes either cast.
        if (cmd.index == 16) {
            // String value stored in the packet's value field
            String strValue = (String) response.payload;
            if (session != null) {
                session.cameraInfo.sendTo(strValue, cmd.target);
                session.listener.onResponse(
                        com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType.NKL_RES_GET_IMAGE,
                        1, cmd.target);
            }
        } else {
            // Byte array stored in the packet's value field
            byte[] rawBytes = (byte[]) response.payload;
            com.belvelia.snapbridge.cmruact.communication.camera.dto.RawDataBlock dataBlock =
                    new com.belvelia.snapbridge.cmruact.communication.camera.dto.RawDataBlock(rawBytes);
            if (session != null) {
                session.cameraInfo.dispatch(dataBlock, cmd.target, cmd.index);
                session.listener.onResponse(
                        com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType.NKL_RES_GET_IMAGE,
                        1, cmd.target);
            }
        }
        command.state = 0;
        return true;
    }
}
