/*
 * Sends operation 4101 with parameter 131073 when MovieTable.enabled is set and 65537 otherwise,
 * then moves the command to state 15 with 4101 as its result and returns false.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

// repeat operation 4101 with the parameter chosen by the stored flag
final class FlagBasedLiveViewCommand implements CommandInterceptor {

    @Override
    public final boolean intercept(CommandProcessor processor, Command cmd, Object result) {
        int session;
        // MovieTable.enabled is static and is written by LiveViewFlagUpdate, so this choice
        // follows the last flag that handler recorded.
        if (MovieTable.enabled) {
            session = processor.connection.sendCommandWithData(4101, 131073, 0, 0, 0, null);
        } else {
            session = processor.connection.sendCommandWithData(4101, 65537, 0, 0, 0, null);
        }

        // Send command
        cmd.result = 4101;
        cmd.progress = session;
        cmd.state = 15;

        return false;
    }
}
