/*
 * Finishes a release step by reading the data value from the response packet. It passes that
 * value, with code 101, as NKL_RES_EXECUTE_RELEASE to the listener of the session matching the
 * command's param1. The command is then reset to state 0 and true is returned.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;

final class ExecuteReleaseHandler implements CommandInterceptor {
    ExecuteReleaseHandler() {
    }

    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object responsePacket) {
        // This read comes before the session lookup, so the payload must be a ResponsePacket even
        // when no session is found.
        int value = ResultCodeUtils.readDataValue((ResponsePacket) responsePacket);
        CameraSession session = processor.findSession(command.param1);
        if (null != session) {
            session.listener.onResponse(
                    CameraEventType.NKL_RES_EXECUTE_RELEASE,
                    101, value);
        }
        command.state = 0;
        return true;
    }
}
