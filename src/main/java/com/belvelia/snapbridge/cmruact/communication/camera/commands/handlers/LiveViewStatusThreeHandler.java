/*
 * Handles one step of starting live view: it records the mapped response code on the command as
 * its length, then either ends the start with a report to the requesting session or goes on to
 * read property 53668.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.SizedCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;

// Stores the reported length. A length of -3 reports NKL_RES_START_LIVE_VIEW with 102 and finishes;
// otherwise requests property 53668 with operation 4117 and moves to state 3.
final class LiveViewStatusThreeHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object arg) {
        // SizedCommand keeps length and mode across steps, so a later handler can read what this
        // one stored.
        SizedCommand sized = (SizedCommand) command;
        int length;
        // When no response packet is given, the length saved by an earlier call is used instead,
        // so the decision below works with or without a fresh packet.
        if (arg != null) {
            length = ResultCodeUtils.mapResponseIndex(((ResponsePacket) arg).responseCode);
            sized.length = length;
        } else {
            length = sized.length;
        }
        // A mapped code of -3 ends the sequence here; any other value, for example 0, goes on to
        // the property read.
        if (-3 == length) {
            CameraSession session = processor.findSession(command.param1);
            if (session != null) {
                session.listener.onResponse(CameraEventType.NKL_RES_START_LIVE_VIEW, 102, null);
            }
            // The command ends on this path even when no session was found, and state is not
            // changed.
            return true;
        } else {
            // (short) -11868 is 53668 read as unsigned 16 bits (−11868 + 65536), the same property
            // requested below.
            if (ResultCodeUtils.isInAllowedList(processor.timers, (short) -11868)) {
                int progress = processor.connection.sendCommandWithData(4117, 53668, 0, 0, 0, null);
                command.result = 4117;
                command.progress = progress;
                command.state = 3;
                return false;
            }
            command.result = 4117;
            command.state = 3;
            // Both branches leave result 4117 and state 3; on this one the property handler's
            // return value decides whether the command ends.
            return ResultCodeUtils.runPropertyHandler(processor, command);
        }
    }
}
