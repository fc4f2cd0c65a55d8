/*
 * Works out from the response whether external power is present and reports
 * NKL_NOTIFY_EXTERNAL_DC_IN to the sessions when that changed or the ready flag is set. It caches
 * the result in pollCounter.active. It then either sends code 38152 or hands over to
 * runPropertyHandler; both branches leave result 38152 and state 3.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.FlagCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;

final class ExternalPowerHandler implements CommandInterceptor {
    ExternalPowerHandler() {
    }

    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object responsePacket) {
        FlagCommand flag = (FlagCommand) command;
        // Only a data value of exactly 1 counts as external; a null packet or any other value,
        // such as 0 or 2, gives false.
        boolean external = responsePacket != null && 1 == ResultCodeUtils.readDataValue((ResponsePacket) responsePacket);
        if (flag.ready || external != processor.timers.pollCounter.active) {
            processor.notifySessions(
                    CameraEventType.NKL_NOTIFY_EXTERNAL_DC_IN, external);
        }
        // Cached unconditionally, so the next call's change test compares against this reading.
        processor.timers.pollCounter.active = external;
        // The send happens only when -27384 is in the supported list; otherwise runPropertyHandler
        // supplies the return value.
        if (ResultCodeUtils.isInSupportedList(processor.timers, (short) -27384)) {
            int trans = processor.connection.sendCommandWithData(
                    38152, 0, 0, 0, 0, null);
            command.result = 38152;
            command.progress = trans;
            command.state = 3;
            return false;
        }
        command.result = 38152;
        command.state = 3;
        return ResultCodeUtils.runPropertyHandler(processor, command);
    }
}
