/*
 * Records the battery level from a response and reports it through processor.notifySessions when
 * it changed or the command's ready flag is set, then moves on to the next property query. The
 * level is cached in processor.timers.pollCounter.code, so each call compares against the value
 * left by the previous one.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.FlagCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;

final class BatteryLevelHandler implements CommandInterceptor {
    BatteryLevelHandler() {
    }

    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object responsePacket) {
        FlagCommand flag = (FlagCommand) command;
        int batterylevel;
        if (responsePacket != null) {
            batterylevel = ResultCodeUtils.readDataValue((ResponsePacket) responsePacket);
        } else {
            // With no response packet the level is taken as 100.
            batterylevel = 100;
        }
        // Example: cached 80 and new 80 with ready false sends nothing; new 75, or ready true,
        // sends the new level.
        if (flag.ready || batterylevel != processor.timers.pollCounter.code) {
            processor.notifySessions(
                    CameraEventType.NKL_NOTIFY_BATTERY_REMAINING, batterylevel);
        }
        // Stored whether or not a notification went out, so the next call compares against this
        // reading.
        processor.timers.pollCounter.code = batterylevel;
        // If code -12031 passes the allowed-list check, a request is sent and false returned;
        // otherwise state 2 is set without sending, and runPropertyHandler decides the return
        // value. Both paths leave result 4117.
        if (ResultCodeUtils.isInAllowedList(processor.timers, (short) -12031)) {
            int trans = processor.connection.sendCommandWithData(
                    4117, 0xD101, 0, 0, 0, null);
            command.result = 4117;
            command.progress = trans;
            command.state = 2;
            return false;
        } else {
            command.result = 4117;
            command.state = 2;
            return ResultCodeUtils.runPropertyHandler(processor, command);
        }
    }
}
