/*
 * Handles a reply carrying an on/off reading, where any non-zero data value counts as true. The
 * value is published to sessions when forced or changed. Then step 4 with code 38152 is either
 * sent and awaited or run locally. That step-4 tail matches ReleaseLockHandler.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.DelayCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;

final class ExternalDcInHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(final CommandProcessor commandProcessor, final Command command, final Object o) {
        final DelayCommand delayCommand = (DelayCommand)command;
        boolean dcIn = false;
        // A missing packet and a data value of 0 both count as false.
        if (o != null) {
            final int dataValue = ResultCodeUtils.readDataValue((ResponsePacket)o);
            if (dataValue != 0) {
                dcIn = true;
            }
        }
        // For example, a stored false and a reading of 3 give true, which differs, so sessions are
        // notified and true is stored.
        if (delayCommand.enabled || dcIn != commandProcessor.timers.pollCounter.active) {
            commandProcessor.notifySessions(CameraEventType.NKL_NOTIFY_EXTERNAL_DC_IN, dcIn);
            commandProcessor.timers.pollCounter.active = dcIn;
        }
        // The short -27384 is the same 16-bit value as 38152, the code sent next. When it is not
        // listed, runPropertyHandler performs the step and its result is returned.
        if (ResultCodeUtils.isInSupportedList(commandProcessor.timers, (short)(-27384))) {
            final int requestId = commandProcessor.connection.sendCommandWithData(38152, 0, 0, 0, 0, null);
            command.result = 38152;
            command.progress = requestId;
            command.state = 4;
            return false;
        }
        command.result = 38152;
        command.state = 4;
        return ResultCodeUtils.runPropertyHandler(commandProcessor, command);
    }
}
