/*
 * Handles the reply to a release request. A response code of 2 sends a follow-up 0x1015 request
 * with argument 0xD1A4 and keeps the command open in state 4. Any other code is mapped through
 * ResultCodeUtils and reported as NKL_RES_EXECUTE_RELEASE to the session named by param1, and the
 * command is then closed.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;

final class ExecuteReleaseStep implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command activeCommand, Object payload) {
        ResponsePacket response = (ResponsePacket) payload;
        if (response.responseCode == 2) {
            // The opcode goes into result and the request id into progress, the same pattern every
            // sender in this package follows before returning false.
            int requestId = processor.connection.sendCommandWithData(0x1015, 0xD1A4, 0, 0, 0, null);
            activeCommand.result = 0x1015;
            activeCommand.progress = requestId;
            activeCommand.state = 4;
            return false;
        }
        // A missing session means no callback is made, but the command still closes.
        CameraSession session = processor.findSession(activeCommand.param1);
        if (session != null) {
            session.listener.onResponse(CameraEventType.NKL_RES_EXECUTE_RELEASE, ResultCodeUtils.mapResponseIndex(response.responseCode), null);
        }
        activeCommand.state = 0;
        return true;
    }
}
