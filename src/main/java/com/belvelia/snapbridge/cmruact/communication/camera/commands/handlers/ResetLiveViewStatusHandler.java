/*
 * Handles a later step of starting live view: it records the mapped response code as the command's
 * mode and combines it with the length saved earlier to decide whether to stop or to read property
 * 53473.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.SizedCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;

// Stores the reported mode. If the length is -1 and the mode is not 1, reports NKL_RES_START_LIVE_VIEW
// with 103 and finishes; otherwise requests property 53473 with operation 4117 and moves to state 6.
final class ResetLiveViewStatusHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object arg) {
        SizedCommand sized = (SizedCommand) command;
        int value;
        // With a response packet the mapped code replaces the stored mode; without one, the mode
        // saved on an earlier call is reused.
        if (arg != null) {
            value = ResultCodeUtils.mapResponseIndex(((ResponsePacket) arg).responseCode);
            sized.mode = value;
        } else {
            value = sized.mode;
        }
        // sized.length holds the length saved earlier, for example by LiveViewStatusThreeHandler;
        // length -1 with mode 0 stops here and reports 103, while length -1 with mode 1, or any
        // other length, goes on.
        if (-1 == sized.length && 1 != value) {
            CameraSession session = processor.findSession(command.param1);
            if (session != null) {
                session.listener.onResponse(CameraEventType.NKL_RES_START_LIVE_VIEW, 103, null);
            }
            // The command ends on this path even if the session is gone, and state is left
            // unchanged.
            return true;
        } else {
            // (short) -12063 is 53473 read as unsigned 16 bits (−12063 + 65536), the property
            // requested on the next line.
            if (ResultCodeUtils.isInAllowedList(processor.timers, (short) -12063)) {
                int progress = processor.connection.sendCommandWithData(4117, 53473, 0, 0, 0, null);
                command.result = 4117;
                command.progress = progress;
                command.state = 6;
                return false;
            }
            command.result = 4117;
            command.state = 6;
            // Both branches leave result 4117 and state 6; here the property handler's return
            // value decides whether the command ends.
            return ResultCodeUtils.runPropertyHandler(processor, command);
        }
    }
}
