/*
 * Continues or stops a live-view start depending on the response's data value and the command's
 * mode. If the data value is nonzero or the mode is 1 or 3, it sends 4117 for property 53506 when
 * that property is allowed, and otherwise hands off to ResultCodeUtils.runPropertyHandler. In
 * every other case it reports start-live-view code 105.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.SizedCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;

final class LiveViewStartHandler3 implements CommandInterceptor {

    @Override
    public final boolean intercept(CommandProcessor commandProcessor, Command command, Object object) {
        SizedCommand sizedCommand = (SizedCommand) command;
        // A null object counts as data value 0. For example, a null response with mode 2 falls
        // through to the 105 report.
        if ((object != null ? ResultCodeUtils.readDataValue((ResponsePacket) object) : 0) != 0 || sizedCommand.mode == 1 || sizedCommand.mode == 3) {
            // (short) -12030 is property 53506 as an unsigned 16-bit code
            if (ResultCodeUtils.isInAllowedList(commandProcessor.timers, (short) -12030)) {
                int send = commandProcessor.connection.sendCommandWithData(4117, 53506, 0, 0, 0, null);
                command.result = 4117;
                command.progress = send;
                command.state = 7;
                return false;
            }
            // Result and state are set before the call, so runPropertyHandler, which receives the
            // command, sees 4117 and state 7.
            command.result = 4117;
            command.state = 7;
            return ResultCodeUtils.runPropertyHandler(commandProcessor, command);
        }
        CameraSession session = commandProcessor.findSession(command.param1);
        if (session != null) {
            session.listener.onResponse(CameraEventType.NKL_RES_START_LIVE_VIEW, 105, null);
        }
        // This branch returns true without changing state.
        return true;

    }
}
