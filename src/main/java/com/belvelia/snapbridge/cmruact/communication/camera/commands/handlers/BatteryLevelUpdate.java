/*
 * Reads the battery level from the response and stores it in pollCounter.code. It notifies
 * sessions with NKL_NOTIFY_BATTERY_REMAINING when the level changed or when the TimeCommand's
 * enabled flag is set. It then reads property 53505 through operation 4117 if code -12031 is in
 * the allowed list, or else runs the property handler directly; both paths set result 4117 and
 * state 3.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.TimeCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;

// notify battery level changes and continue with property 53505
final class BatteryLevelUpdate implements CommandInterceptor {

    @Override
    public final boolean intercept(CommandProcessor processor, Command cmd, Object result) {
        int state;
        TimeCommand timeCmd = (TimeCommand) cmd;
        // With no response the level defaults to 100 and is compared and reported like a real
        // reading.
        int batteryLevel = 100;

        if (result != null) {
            ResponsePacket pkt = (ResponsePacket) result;
            batteryLevel = ResultCodeUtils.readDataValue(pkt);
        }

        // The cached code suppresses repeats: reading 80 twice in a row notifies once, unless
        // enabled forces a report each time.
        if (timeCmd.enabled || batteryLevel != processor.timers.pollCounter.code) {
            processor.notifySessions(CameraEventType.NKL_NOTIFY_BATTERY_REMAINING, batteryLevel);
            processor.timers.pollCounter.code = batteryLevel;
        }

        if (ResultCodeUtils.isInAllowedList(processor.timers, (short) -12031)) {
            cmd.result = 4117;
            cmd.progress = processor.connection.sendCommandWithData(4117, 53505, 0, 0, 0, null);
            state = 3;
        } else {
            cmd.result = 4117;
            cmd.state = 3;
            return ResultCodeUtils.runPropertyHandler(processor, cmd);
        }

        cmd.state = state;

        return false;
    }
}
