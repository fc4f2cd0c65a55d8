package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

// When the response code is 40971, sends operation 37377 and waits in state 9. Otherwise notifies the
// sessions of a live view image update and finishes unless the live view poller keeps the command going.
final class ProbeAfterInitHandler implements CommandInterceptor {
    /**
     * Returns true only when the command is finished, and every such path also sets state to 0
     * below. The 40971 path returns false and leaves state at 9 until the reply to 37377 arrives.
     */
    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object arg) {
        boolean result;
        ResponsePacket packet = (ResponsePacket) arg;
        if (40971 == packet.responseCode) {
            int progress = processor.connection.sendCommandWithData(37377, 0, 0, 0, 0, null);
            command.result = 37377;
            command.progress = progress;
            command.state = 9;
            result = false;
        } else {
            processor.notifySessions(CameraEventType.NKL_NOTIFY_UPDATE_LIVE_VIEW_IMAGE, null);
            // checkPoll returning true means the poller keeps the command running, so its result
            // is inverted. The command finishes only when polling does not continue.
            result = !new LiveViewPoller().checkPoll(processor, command);
        }
        // Only finishing paths reset the state, so a command still waiting keeps its state.
        if (result) {
            command.state = 0;
        }
        return result;
    }
}
