/*
 * Reports get-WMA-info with code 2 and no payload regardless of the incoming object, then sets
 * state 0 and returns true. WmaInfoFailureHandler and WmaInfoRetryHandler behave the same way.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;

final class WmaInfoErrorHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor commandProcessor, Command command, Object object) {
        // Without a session for param1 the report is skipped, but the state reset still happens.
        CameraSession session = commandProcessor.findSession(command.param1);
        if (session != null) {
            session.listener.onResponse(CameraEventType.NKL_RES_GET_WMA_INFO, 2, null);
        }
        command.state = 0;
        return true;
    }
}
