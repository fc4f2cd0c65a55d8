/*
 * Handles one step of a property-reading sequence: guid on the command's info gets a fixed text,
 * so it is never null, before property 53840 is requested.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.DataCommand;

// Presets the GUID, then requests property 53840 with operation 38148 when supported, or runs the
// property handler otherwise; next state is 15.
final class GuidHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object arg) {
        ((DataCommand) command).info.guid = "GUID";
        // The check uses 38148 in its signed short form, since −27388 + 65536 = 38148, matching
        // the request that follows.
        if (ResultCodeUtils.isInSupportedList(processor.timers, (short) -27388)) {
            int progress = processor.connection.sendCommandWithData(38148, 53840, 0, 0, 0, null);
            command.result = 38148;
            command.progress = progress;
            command.state = 15;
            return false;
        } else {
            command.result = 38148;
            command.state = 15;
            // result and state are written first so the command ends up at 38148 and state 15 on
            // either path; runPropertyHandler's result is returned directly.
            return ResultCodeUtils.runPropertyHandler(processor, command);
        }
    }
}
