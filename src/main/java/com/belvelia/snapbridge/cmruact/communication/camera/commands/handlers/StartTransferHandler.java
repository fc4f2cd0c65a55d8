/*
 * Reports NKL_RES_START_TRANSFER with status 2 to the listener of the session found through the
 * command's param1, then sets the command to state 0 and returns true.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;

final class StartTransferHandler
        implements CommandInterceptor {

    @Override
    public boolean intercept(CommandProcessor processor, Command command, Object arg) {
        CameraSession record = processor.findSession(command.param1);
        // A null session only suppresses the callback; the reset below runs on every call.
        if (record != null) {
            record.listener.onResponse(CameraEventType.NKL_RES_START_TRANSFER,
                    2, null);
        }
        command.state = 0;
        return true;
    }
}
