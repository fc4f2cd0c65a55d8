/*
 * Finishes a command by sending NKL_RES_GET_IMAGE_LIST with the fixed code 2 and no data to the
 * session found from param1, without reading the payload.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

final class ImageListEmptyHandler implements com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor {

    @Override
    public final boolean intercept(
            com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor processor,
            com.belvelia.snapbridge.cmruact.communication.camera.commands.Command command,
            Object payload) {
        com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession session =
                processor.findSession(command.param1);
        // When no session matches, the listener is skipped, but state is still set to 0 and true
        // is returned.
        if (session != null) {
            session.listener.onResponse(
                    com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType.NKL_RES_GET_IMAGE_LIST,
                    2, null);
        }
        command.state = 0;
        return true;
    }
}
