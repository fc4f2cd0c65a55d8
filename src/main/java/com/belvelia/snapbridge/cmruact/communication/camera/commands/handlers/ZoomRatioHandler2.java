/*
 * Reports NKL_RES_CHANGE_ZOOM_RATIO with the fixed code 2 and no data to the session matched by
 * param1, ignoring the payload, then marks the command done with state 0.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

final class ZoomRatioHandler2 implements com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor {

    @Override
    public final boolean intercept(
            com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor processor,
            com.belvelia.snapbridge.cmruact.communication.camera.commands.Command command,
            Object payload) {
        com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession session =
                processor.findSession(command.param1);
        // No matching session means no event, but the command is closed and true is returned as
        // usual.
        if (session != null) {
            session.listener.onResponse(
                    com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType.NKL_RES_CHANGE_ZOOM_RATIO,
                    2, null);
        }
        command.state = 0;
        return true;
    }
}
