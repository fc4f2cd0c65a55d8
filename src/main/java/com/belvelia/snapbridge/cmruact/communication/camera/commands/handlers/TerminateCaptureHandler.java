/*
 * Sends NKL_RES_TERMINATE_CAPTURE with status 2 to the listener of the session looked up by
 * param1, then sets state 0 and returns true. arg is not read.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;

final class TerminateCaptureHandler
        implements CommandInterceptor {

    @Override
    public boolean intercept(CommandProcessor processor, Command command, Object arg) {
        CameraSession record = processor.findSession(command.param1);
        // Without a matching session nothing is reported, yet the command is still reset.
        if (record != null) {
            record.listener.onResponse(CameraEventType.NKL_RES_TERMINATE_CAPTURE,
                    2, null);
        }
        command.state = 0;
        return true;
    }

}
