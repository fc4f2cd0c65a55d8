/*
 * Resets the timer state kept on the processor, first swapping in fresh StatusFlags when the
 * result is Boolean true. It then sends operation 37379 and moves the command to state 1.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.StatusFlags;

// reset the cached state and send operation 37379
final class ResetCameraSession implements CommandInterceptor {

    @Override
    public final boolean intercept(CommandProcessor processor, Command cmd, Object result) {
        // result must be null or a Boolean here, or the cast fails. A new StatusFlags replaces the
        // cached battery code and power flag that BatteryLevelUpdate and ExternalPowerStateUpdate
        // compare against.
        if (result != null && (Boolean) result) {
            // start over with fresh status flags
            processor.timers.pollCounter = new StatusFlags();
        }

        // reset runs on every call, whether or not pollCounter was replaced.
        processor.timers.reset();

        int session = processor.connection.sendCommandWithData(37379, 0, 0, 0, 0, null);
        cmd.result = 37379;
        cmd.progress = session;
        cmd.state = 1;
        return false;
    }
}
