/*
 * Reports a failed release to the session that issued the command. The data value read from the
 * response is passed to that session's listener with NKL_RES_EXECUTE_RELEASE and the code 101, and
 * the command is then closed.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;

final class ReleaseErrorHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor commandProcessor, Command command, Object o) {
        int dataValue = ResultCodeUtils.readDataValue((ResponsePacket) o);
        CameraSession session = commandProcessor.findSession(command.param1);
        // If no session matches param1, the report is dropped and the command still closes.
        if (session != null) {
            session.listener.onResponse(CameraEventType.NKL_RES_EXECUTE_RELEASE, 101, dataValue);
        }
        command.state = 0;
        // The command is closed with state 0 yet false is returned, unlike the handlers here that
        // pair state 0 with true.
        return false;
    }
}
