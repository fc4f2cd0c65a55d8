/*
 * Ends an image command by sending NKL_RES_GET_IMAGE with code 2 and null data to the listener of
 * the session matched by param1. The payload is ignored.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

final class ImageRequestHandler implements com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor {

    @Override
    public final boolean intercept(
            com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor processor,
            com.belvelia.snapbridge.cmruact.communication.camera.commands.Command command,
            Object payload) {
        com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession session =
                processor.findSession(command.param1);
        // Without a session the report is skipped, yet state 0 is set and true is returned just
        // the same.
        if (session != null) {
            session.listener.onResponse(
                    com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType.NKL_RES_GET_IMAGE,
                    2, null);
        }
        command.state = 0;
        return true;
    }
}
