/*
 * Closes a list command by reporting NKL_RES_GET_IMAGE_LIST to the session resolved from param1,
 * with a code taken from the response packet. The command always ends in state 0 with a true
 * return.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

/**
 * Forwards the response code, converted by mapResponseIndex, as the list result.
 */
final class ImageListValueHandler implements com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor {

    @Override
    public final boolean intercept(
            com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor processor,
            com.belvelia.snapbridge.cmruact.communication.camera.commands.Command command,
            Object payload) {
        com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession session =
                processor.findSession(command.param1);
        if (session != null) {
            // The payload is cast and read only inside this branch, so without a session a null or
            // non-packet payload causes no error. With a session, it must be a non-null
            // ResponsePacket.
            com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket response =
                    (com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket) payload;
            int value = com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers.ResultCodeUtils
                    .mapResponseIndex(response.responseCode);
            session.listener.onResponse(
                    com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType.NKL_RES_GET_IMAGE_LIST,
                    value, null);
        }
        command.state = 0;
        return true;
    }
}
