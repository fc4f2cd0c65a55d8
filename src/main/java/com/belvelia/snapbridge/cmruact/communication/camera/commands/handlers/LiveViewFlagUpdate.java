/*
 * Reads a mode value from the response and stores in the static MovieTable.enabled whether it was
 * zero. It sends operation 4101 with parameter 65537 for zero or 131073 for non-zero. With no
 * response it sends 65537 and leaves the flag unchanged. Every path ends with result 4101 and
 * state 8 and returns false.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;

// record the mode flag and send operation 4101 with the matching parameter
final class LiveViewFlagUpdate implements CommandInterceptor {

    @Override
    public final boolean intercept(CommandProcessor processor, Command cmd, Object result) {
        int session;
        int state;
        if (result != null) {
            ResponsePacket pkt = (ResponsePacket) result;
            int data = ResultCodeUtils.readDataValue(pkt);
            if (data == 0) {
                // FlagBasedLiveViewCommand later reads this flag and sends 131073 while it is
                // true.
                MovieTable.enabled = true;
                session = processor.connection.sendCommandWithData(4101, 65537, 0, 0, 0, null);
                cmd.result = 4101;
                cmd.progress = session;
                cmd.state = 8;
                return false;
            } else {
                MovieTable.enabled = false;
                // Here state briefly holds the 4101 parameter, not a command state.
                state = 131073;
            }
        } else {
            // A missing response falls through to the shared send below with parameter 65537.
            state = 65537;
        }
        session = processor.connection.sendCommandWithData(4101, state, 0, 0, 0, null);
        cmd.result = 4101;
        cmd.progress = session;
        cmd.state = 8;
        return false;
    }
}
