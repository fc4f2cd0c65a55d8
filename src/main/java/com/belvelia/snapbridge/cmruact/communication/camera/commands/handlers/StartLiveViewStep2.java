/*
 * Handles a reply while starting live view: if ResultCodeUtils.readDataValue gives 1 it sets the
 * processor's state to 5 and reports START_LIVE_VIEW with outcome 1 to the session for
 * command.param1. Otherwise it moves the command to state 2 with result 4117, either sending
 * command 4117 with argument 53504 when code -12032 is in the allowed list of processor.timers, or
 * setting the command's length to 65537 and deferring to ResultCodeUtils.runPropertyHandler.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.SizedCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.ConnectionCallback;

final class StartLiveViewStep2 implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object param) {
        ResponsePacket metadata = (ResponsePacket) param;
        int dataValue = ResultCodeUtils.readDataValue(metadata);
        if (1 == dataValue) {
            CameraSession session2 = processor.findSession(command.param1);
            if (session2 != null) {
                ConnectionCallback listener = session2.listener;
                // processor.state changes only when a session is found; with no session the method
                // still returns true without touching processor or command state.
                processor.state = 5;
                listener.onResponse(CameraEventType.NKL_RES_START_LIVE_VIEW, 1, null);
            }
            return true;
        }
        if (ResultCodeUtils.isInAllowedList(processor.timers, (short) -12032)) {
            int tx3 = processor.connection.sendCommandWithData(4117, 53504, 0, 0, 0, null);
            command.result = 4117;
            command.progress = tx3;
            command.state = 2;
            return false;
        }
        SizedCommand cmdLiveViewStart = (SizedCommand) command;
        cmdLiveViewStart.length = 65537;
        command.result = 4117;
        command.state = 2;
        return ResultCodeUtils.runPropertyHandler(processor, command);
    }
}
