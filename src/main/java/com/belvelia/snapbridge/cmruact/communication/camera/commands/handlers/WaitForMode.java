/*
 * Chooses the next request from the response value. A value of 0 sends operation 4101 with 65537
 * and moves to state 17. A non-zero value reads property 53590 via 4117 and moves to state 14, but
 * only when code -11946 is allowed. A missing response sends 4101 with 65537 and moves to state 8.
 * Every path returns false.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;

// choose the next request from the reported mode value
final class WaitForMode implements CommandInterceptor {

    @Override
    public final boolean intercept(CommandProcessor processor, Command cmd, Object result) {
        int session;
        int state;
        if (result != null) {
            ResponsePacket pkt = (ResponsePacket) result;
            int data = ResultCodeUtils.readDataValue(pkt);
            if (data == 0) {
                session = processor.connection.sendCommandWithData(4101, 65537, 0, 0, 0, null);
                cmd.result = 4101;
                cmd.progress = session;
                state = 17;
            } else if (ResultCodeUtils.isInAllowedList(processor.timers, (short) -11946)) {
                session = processor.connection.sendCommandWithData(4117, 53590, 0, 0, 0, null);
                cmd.result = 4117;
                cmd.progress = session;
                state = 14;
            } else {
                // A non-zero value without -11946 allowed sends nothing and leaves the command's
                // fields unchanged.
                return false;
            }
        } else {
            // Same request as the zero case, but the command goes to state 8 instead of 17.
            session = processor.connection.sendCommandWithData(4101, 65537, 0, 0, 0, null);
            cmd.result = 4101;
            cmd.progress = session;
            state = 8;
        }

        cmd.state = state;

        return false;
    }
}
