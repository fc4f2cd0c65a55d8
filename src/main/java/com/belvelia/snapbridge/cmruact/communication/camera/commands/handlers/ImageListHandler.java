/*
 * Reports NKL_RES_GET_IMAGE_LIST with code 2 and a null data argument to the listener of the
 * session looked up by param1. The payload is ignored.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

final class ImageListHandler implements com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor {

    @Override
    public final boolean intercept(
            com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor processor,
            com.belvelia.snapbridge.cmruact.communication.camera.commands.Command command,
            Object payload) {
        com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession session =
                processor.findSession(command.param1);
        // A missing session only suppresses the report. The command is still closed with state 0
        // and a true return.
        if (session != null) {
            session.listener.onResponse(
                    com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType.NKL_RES_GET_IMAGE_LIST,
                    2, null);
        }
        command.state = 0;
        return true;
    }
}
