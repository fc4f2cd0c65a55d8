/*
 * Sends code 37388 with argument 1084 and the time elapsed since processor.timers.timestamp. It
 * then records the code and the transaction value on the command, sets state 1 and returns false.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.TimerController;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

final class ElapsedTimeHandler implements CommandInterceptor {
    ElapsedTimeHandler() {
    }

    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object responsePacket) {
        long elapse = System.currentTimeMillis();
        // Stays 0 when there is no timer controller, so the request is still sent, with a zero
        // interval.
        int interval_t = 0;
        TimerController tm = processor.timers;
        if (tm != null) {
            // elapsed time since the stored timestamp, in units of 100 ms
            long diff = elapse - tm.timestamp;
            // Example: a gap of 2,345 ms gives 23. Integer division drops the remainder, and the
            // cast to int keeps only the low 32 bits of very large gaps.
            interval_t = (int) (diff / 100L);
        }
        int trans = processor.connection.sendCommandWithData(
                37388, 1084, interval_t, 0, 0, null);
        command.result = 37388;
        command.progress = trans;
        command.state = 1;
        return false;
    }
}
