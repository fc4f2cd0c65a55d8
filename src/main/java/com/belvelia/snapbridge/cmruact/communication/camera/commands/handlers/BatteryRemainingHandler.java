/*
 * Handles a reply that carries a remaining-level reading. It publishes the value to sessions when
 * forced or when it has changed, and stores it in timers.pollCounter.code. It then starts step 3
 * with code 4117. That step is sent to the camera and awaited, or run locally through
 * runPropertyHandler when the camera does not list it.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.DelayCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;

final class BatteryRemainingHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(final CommandProcessor commandProcessor, final Command command, final Object o) {
        final DelayCommand delayCommand = (DelayCommand)command;
        int remaining;
        if (o != null) {
            remaining = ResultCodeUtils.readDataValue((ResponsePacket)o);
        }
        else {
            // A missing packet counts as a reading of 100.
            remaining = 100;
        }
        // Sessions are notified when the enabled flag is set or the reading differs from the
        // stored one. For example, stored 80, read 80 and the flag clear sends nothing, while a
        // read of 75 notifies and stores 75.
        if (delayCommand.enabled || remaining != commandProcessor.timers.pollCounter.code) {
            commandProcessor.notifySessions(CameraEventType.NKL_NOTIFY_BATTERY_REMAINING, remaining);
            commandProcessor.timers.pollCounter.code = remaining;
        }
        // The short -12031 is the same 16-bit value as 53505, the parameter sent next. Returning
        // false keeps the command waiting for the camera's reply.
        if (ResultCodeUtils.isInAllowedList(commandProcessor.timers, (short)(-12031))) {
            final int requestId = commandProcessor.connection.sendCommandWithData(4117, 53505, 0, 0, 0, null);
            command.result = 4117;
            command.progress = requestId;
            command.state = 3;
            return false;
        }
        command.result = 4117;
        command.state = 3;
        return ResultCodeUtils.runPropertyHandler(commandProcessor, command);
    }
}
