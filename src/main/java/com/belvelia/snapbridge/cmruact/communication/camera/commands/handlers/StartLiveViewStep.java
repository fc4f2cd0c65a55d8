/*
 * Decides the outcome of starting live view. A null payload counts as result 1; otherwise the
 * packet's data value is read and mapped through ResultCodeUtils. Result 1 sets the processor to
 * state 5, reports NKL_RES_START_LIVE_VIEW with 1 to the session in param1, and closes the
 * command. Any other result sends a 0x90C1 request and leaves the command open in state 14.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;

final class StartLiveViewStep implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command activeCommand, Object payload) {
        int response;
        // A null payload skips the cast and the lookup and goes straight to the success path.
        if (payload != null) {
            response = ResultCodeUtils.mapReverseFlagCode(ResultCodeUtils.readDataValue((ResponsePacket) payload));
        } else {
            response = 1;
        }
        if (1 == response) {
            // The processor state changes even when no session matches param1.
            processor.state = 5;
            CameraSession session = processor.findSession(activeCommand.param1);
            if (session != null) {
                session.listener.onResponse(CameraEventType.NKL_RES_START_LIVE_VIEW, 1, null);
            }
            activeCommand.state = 0;
            return true;
        }
        // No session callback is made on this path; the command waits in state 14 for the reply to
        // this request.
        int requestId = processor.connection.sendCommandWithData(0x90C1, 0, 0, 0, 0, null);
        activeCommand.result = 0x90C1;
        activeCommand.progress = requestId;
        activeCommand.state = 14;
        return false;
    }
}
