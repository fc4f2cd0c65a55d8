/*
 * Turns the response value into an external-power flag and stores it in pollCounter.active. It
 * reports the flag with NKL_NOTIFY_EXTERNAL_DC_IN when it differs from the cached value or when
 * the TimeCommand's enabled flag is set. It then sends operation 38152 and returns false if code
 * -27384 is in the supported list, or else runs the property handler; both paths leave result
 * 38152 and state 4.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.TimeCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;

// notify external DC-in changes and continue with operation 38152
final class ExternalPowerStateUpdate implements CommandInterceptor {

    @Override
    public final boolean intercept(CommandProcessor processor, Command cmd, Object result) {
        TimeCommand timeCmd = (TimeCommand) cmd;
        // A missing response counts as power not active.
        boolean active = false;

        if (result != null) {
            ResponsePacket pkt = (ResponsePacket) result;
            int code = ResultCodeUtils.readDataValue(pkt);
            // Any non-zero value means active; e.g. 1 and 2 both give true, and only 0 gives
            // false.
            active = code != 0;
        }

        // Comparing with the cached flag reports only transitions, such as false to true, unless
        // enabled forces a report.
        if (timeCmd.enabled || active != processor.timers.pollCounter.active) {
            processor.notifySessions(CameraEventType.NKL_NOTIFY_EXTERNAL_DC_IN, active);
            processor.timers.pollCounter.active = active;
        }

        if (ResultCodeUtils.isInSupportedList(processor.timers, (short) -27384)) {
            int session = processor.connection.sendCommandWithData(38152, 0, 0, 0, 0, null);
            cmd.result = 38152;
            cmd.progress = session;
            cmd.state = 4;
            // The early return skips the property handler, which runs only when 38152 is not
            // supported.
            return false;
        }

        cmd.result = 38152;
        cmd.state = 4;
        return ResultCodeUtils.runPropertyHandler(processor, cmd);
    }
}
